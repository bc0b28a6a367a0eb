/*
 * Saves and lists favorite places in SQLite, using DBAccess so a database that was not opened
 * explicitly is opened for one call and released afterwards. insertToPlace writes the four fields
 * as text, and selectAllFavoritePlace reads them back into new FavoritePlace objects through the
 * setters.
 */
package com.quatatra.grabcab.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The user's favorite places, kept in SQLiteHelperPlace's FAVORITEPLACE table. Opened and closed as DBAccess says.
 */
public class DBMangerPlace extends DBAccess {

    /**
     * Each column is looked up by name when reading, so a column missing here makes
     * getColumnIndexOrThrow throw.
     */
    private static final String[] COLUMNS = new String[]{SQLiteHelperPlace.NAMEPLACE,
            SQLiteHelperPlace.NAMEPLACEONGOOGLE, SQLiteHelperPlace.LOC_X_PLACE_FAVORITE,
            SQLiteHelperPlace.LOC_Y_PLACE_FAVORITE};

    public DBMangerPlace(Context c) {
        super(new SQLiteHelperPlace(c));
    }

    /** Stores a place: its label, its Google name, latitude and longitude; returns its row id or -1. */
    public long insertToPlace(String namePlace, String namePlaceOnGoogle, String locX, String locY) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelperPlace.NAMEPLACE, namePlace);
        values.put(SQLiteHelperPlace.NAMEPLACEONGOOGLE, namePlaceOnGoogle);
        values.put(SQLiteHelperPlace.LOC_X_PLACE_FAVORITE, locX);
        values.put(SQLiteHelperPlace.LOC_Y_PLACE_FAVORITE, locY);
        try {
            return getDatabase().insert(SQLiteHelperPlace.TABLE_NAME_Favorite_Place, null, values);
        } finally {
            // In finally, so a database opened only for this insert is closed even when insert
            // throws.
            release();
        }
    }

    /** All stored places, in the order they were added. */
    public ArrayList<FavoritePlace> selectAllFavoritePlace() {
        ArrayList<FavoritePlace> list = new ArrayList<FavoritePlace>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(SQLiteHelperPlace.TABLE_NAME_Favorite_Place, COLUMNS,
                    null, null, null, null, "rowid");
            while (cursor.moveToNext()) {
                FavoritePlace place = new FavoritePlace();
                place.setNameFavorite(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPlace.NAMEPLACE)));
                place.setNameOnGoogleMap(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPlace.NAMEPLACEONGOOGLE)));
                place.setLoc_x_place(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPlace.LOC_X_PLACE_FAVORITE)));
                place.setLoc_y_place(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPlace.LOC_Y_PLACE_FAVORITE)));
                list.add(place);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed first, then a database opened only for this read is released.
            release();
        }
        return list;
    }
}
