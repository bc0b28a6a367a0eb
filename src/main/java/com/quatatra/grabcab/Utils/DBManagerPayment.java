package com.quatatra.grabcab.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The user's credit cards, kept in SQLiteHelperPayment's PAYMENTMETHOD table. Methods work without
 * open(): they then open the database for the call and close it after.
 */
public class DBManagerPayment {

    private static final String[] COLUMNS = new String[]{SQLiteHelperPayment.CARDNUMBER,
            SQLiteHelperPayment.EXPIRATION, SQLiteHelperPayment.CVV, SQLiteHelperPayment.CARDNAME,
            SQLiteHelperPayment.DEFAULTPAYMENT};

    private final Context context;
    private SQLiteHelperPayment dbHelper;
    private SQLiteDatabase database;
    private boolean opened;

    public DBManagerPayment(Context c) {
        context = c;
    }

    /** Opens the database until close(); may be called again after close(). */
    public DBManagerPayment open() {
        getDatabase();
        opened = true;
        return this;
    }

    public void close() {
        opened = false;
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
        database = null;
    }

    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (dbHelper == null) {
                dbHelper = new SQLiteHelperPayment(context);
            }
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    private void release() {
        if (!opened) {
            close();
        }
    }

    /** Stores a card (expiry as "M/YYYY", not the default one); returns its row id or -1. */
    public long insertToPayment(String cardNumber, String expiration, String cvv, String cardName) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelperPayment.CARDNUMBER, cardNumber);
        values.put(SQLiteHelperPayment.EXPIRATION, expiration);
        values.put(SQLiteHelperPayment.CVV, cvv);
        values.put(SQLiteHelperPayment.CARDNAME, cardName);
        values.put(SQLiteHelperPayment.DEFAULTPAYMENT, "0");
        try {
            return getDatabase().insert(SQLiteHelperPayment.TABLE_NAME_PAYMENT_METHOD, null, values);
        } finally {
            release();
        }
    }

    /** All stored cards, in the order they were added, as a new mutable list. */
    public ArrayList<Payment> selectAllPaymentMethod() {
        ArrayList<Payment> list = new ArrayList<Payment>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(SQLiteHelperPayment.TABLE_NAME_PAYMENT_METHOD, COLUMNS,
                    null, null, null, null, "rowid");
            while (cursor.moveToNext()) {
                list.add(new Payment(
                        cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.CARDNUMBER)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.EXPIRATION)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.CVV)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.CARDNAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.DEFAULTPAYMENT))));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            release();
        }
        return list;
    }
}
