/*
 * Creates the SQLite database FavoritePlace.DB with table FAVORITEPLACE for saved places, which
 * has two name columns and x and y coordinates. The coordinates are VARCHAR columns with text
 * affinity, so numbers bound to them are stored as text. Without a key, the same place can be
 * saved more than once.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelperPlace extends SQLiteOpenHelper {
    private static final String DB_NAME = "FavoritePlace.DB";
    private static final int DB_VERSION = 1;
    public static  final  String TABLE_NAME_Favorite_Place ="FAVORITEPLACE";
    public static  final  String NAMEPLACE="name_place";
    public static  final  String NAMEPLACEONGOOGLE="name_place_on_google";
    public static  final  String LOC_X_PLACE_FAVORITE="loc_x_place_favorite";
    public static  final  String LOC_Y_PLACE_FAVORITE="loc_y_place_favorite";


    private String CREATE_TABLE_FAVORITE_PLACE=" CREATE TABLE FAVORITEPLACE (name_place VARCHAR , name_place_on_google VARCHAR , loc_x_place_favorite VARCHAR , loc_y_place_favorite VARCHAR  ); ";

    public SQLiteHelperPlace(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("SQLITE","table reated");
        db.execSQL(CREATE_TABLE_FAVORITE_PLACE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops all saved places before recreating the table.
        db.execSQL("DROP TABLE IF EXISTS FAVORITEPLACE");
        onCreate(db);

    }
}
