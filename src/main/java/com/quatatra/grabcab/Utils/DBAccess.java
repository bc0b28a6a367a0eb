package com.quatatra.grabcab.Utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The open/close shared by DBManager, DBManagerPayment and DBMangerPlace. Their methods work without
 * open(): they then open the database for the call and close it after (release()).
 */
abstract class DBAccess {

    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;
    private boolean opened;

    DBAccess(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /** Opens the database until close(); may be called again after close(). */
    public void open() {
        getDatabase();
        opened = true;
    }

    public void close() {
        opened = false;
        dbHelper.close();
        database = null;
    }

    SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /** Closes a database that was opened only for one call. */
    void release() {
        if (!opened) {
            close();
        }
    }
}
