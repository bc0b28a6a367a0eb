/*
 * Opens the "USERREQUEST.DB" database and creates one table, REQUESTSUSER, which stores one ride
 * request per row. The column names are public constants so other code can build queries against
 * them. Any version increase is handled by dropping the table and creating it again, so stored
 * rows are lost.
 */
package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "USERREQUEST.DB";

	private static final int DB_VERSION = 1;
	public static final String REQID = "req_id";
	public static final String FROMM = "fromm";
	public static final String TOO = "too";
	public static final String ONE_WAY = "oneway";
	public static final String PAY_METHOD = "pay_method";
	public static final String PRICE = "price";
	public static final String NUMBEROFRIDERS = "number_of_riders";
	public static final String CARTYPE = "car_type";
	public static final String PICKUP_TIME = "pickup_time";
	public static final String PICKUP_DATE = "pickup_date";
	public static final String DRIVERNAME = "driver_name";
	public static final String DRIVERPHONE = "driver_phone";
	public static final String DRIVERIMAGE = "driver_image";
	public static final String REQ_STATUS = "req_status";
	

	public static final String TABLE_NAME_REQUESTS_USER = "REQUESTSUSER";
	/**
	 * _id INTEGER PRIMARY KEY aliases SQLite's rowid and is filled automatically when omitted.
	 * Pickup date and time are declared DATE, which SQLite stores with numeric affinity, and
	 * req_status is an integer.
	 */
	private String CREATE_TABLE_REQUESTS_USER = " CREATE TABLE "
			+ TABLE_NAME_REQUESTS_USER + " (_id INTEGER PRIMARY KEY, " +
			 FROMM
			+ " VARCHAR , " + TOO
			+ " VARCHAR , "
			+ ONE_WAY + " VARCHAR , "
			+ PAY_METHOD
			+ " VARCHAR , " + PRICE
			+ " VARCHAR , "+NUMBEROFRIDERS+" VARCHAR , "+CARTYPE+" VARCHAR , "+REQID+" VARCHAR , "+PICKUP_DATE+" DATE , "
			+ PICKUP_TIME
			+ " DATE,  "+DRIVERNAME+" VARCHAR,  "+DRIVERPHONE+" VARCHAR,  "+DRIVERIMAGE+" VARCHAR,  "
			+ REQ_STATUS
			+ " INTEGER ); ";
	
	
	public SQLiteHelper(Context context) {
		// Passes version 2 to the helper; raising this number makes the next open call onUpgrade.
		super(context, DB_NAME, null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("SQLITE", "table created");
		db.execSQL(CREATE_TABLE_REQUESTS_USER);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_REQUESTS_USER);
		onCreate(db);

	}

}
