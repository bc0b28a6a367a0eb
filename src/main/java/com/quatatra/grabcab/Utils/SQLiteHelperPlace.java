/*
 * Opens "FavoritePlace.DB" with one table, FAVORITEPLACE, that stores each favorite place's name,
 * its on-google name and two coordinates. The table is recreated empty on any version upgrade.
 */
package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelperPlace extends SQLiteOpenHelper {
	private static final String DB_NAME = "FavoritePlace.DB";

	// version of the database
	// you should modify this version whenever you modify the database
	// structure
	private static final int DB_VERSION = 1;
	public static final String NAMEPLACE = "name_place";
	public static final String NAMEPLACEONGOOGLE = "name_place_on_google";
	public static final String LOC_X_PLACE_FAVORITE = "loc_x_place_favorite";
	public static final String LOC_Y_PLACE_FAVORITE = "loc_y_place_favorite";
	

	public static final String TABLE_NAME_Favorite_Place = "FAVORITEPLACE";
	/**
	 * All four columns are VARCHAR, so coordinates are kept as text and need parsing when read. No
	 * key is declared, so duplicate places are allowed.
	 */
	private String CREATE_TABLE_FAVORITE_PLACE = " CREATE TABLE "
			+ TABLE_NAME_Favorite_Place + " (" + NAMEPLACE
			+ " VARCHAR , " + NAMEPLACEONGOOGLE
			+ " VARCHAR , "
			+ LOC_X_PLACE_FAVORITE + " VARCHAR , "
			+ LOC_Y_PLACE_FAVORITE
			+ " VARCHAR  ); ";
	
	public SQLiteHelperPlace(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("SQLITE", "table reated");
		db.execSQL(CREATE_TABLE_FAVORITE_PLACE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Dropping first lets onCreate run without a "table already exists" error, at the cost of
		// every saved place.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_Favorite_Place);
		onCreate(db);

	}

}
