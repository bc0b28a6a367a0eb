/*
 * Opens "PAYMENT.DB" with one table, PAYMENTMETHOD, that holds saved cards as text columns, and
 * recreates the table empty on any version upgrade.
 */
package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelperPayment extends SQLiteOpenHelper {
	private static final String DB_NAME = "PAYMENT.DB";

	// version of the database
	// you should modify this version whenever you modify the database
	// structure
	private static final int DB_VERSION = 1;
	public static final String CARDNUMBER = "card_number";
	public static final String EXPIRATION = "expiration";
	public static final String CVV = "ccv";
	public static final String CARDNAME = "card_name";
	public static final String DEFAULTPAYMENT = "defaultt";

	

	public static final String TABLE_NAME_PAYMENT_METHOD = "PAYMENTMETHOD";
	/**
	 * No primary key or unique constraint is declared, so identical card rows can coexist and are
	 * told apart only by SQLite's hidden rowid. The ccv column is named "ccv" and the default flag
	 * "defaultt".
	 */
	private String CREATE_TABLE_PAYMENT_METHOD = " CREATE TABLE "
			+ TABLE_NAME_PAYMENT_METHOD + " (" +CARDNUMBER
			+ " VARCHAR , " + EXPIRATION
			+ " VARCHAR , "
			+ CVV + " VARCHAR , "
			+ CARDNAME
			+ " VARCHAR , " + DEFAULTPAYMENT
			+ " VARCHAR  ); ";
	
	
	public SQLiteHelperPayment(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("SQLITE", "table reated");
		db.execSQL(CREATE_TABLE_PAYMENT_METHOD);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Dropping before onCreate avoids a "table already exists" error, but discards every
		// stored card.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PAYMENT_METHOD);
		onCreate(db);

	}

}
