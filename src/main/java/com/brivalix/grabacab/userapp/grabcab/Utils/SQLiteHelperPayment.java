/*
 * Creates the SQLite database PAYMENT.DB with one table, PAYMENTMETHOD, whose card columns are
 * named by the public constants. The table has no key, so identical rows can be inserted twice.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelperPayment extends SQLiteOpenHelper {
    private static final String DB_NAME = "PAYMENT.DB";
    private static final int DB_VERSION = 1;
    public static  final  String TABLE_NAME_PAYMENT_METHOD ="PAYMENTMETHOD";
    public static  final  String CARDNUMBER="card_number";
    public static  final  String EXPIRATION="expiration";
    /**
     * The constant CVV maps to the column "ccv".
     */
    public static  final  String CVV="ccv";
    public static  final  String CARDNAME="card_name";
    public static  final  String DEFAULTPAYMENT="defaultt";

    private String CREATE_TABLE_PAYMENT_METHOD=" CREATE TABLE PAYMENTMETHOD (card_number VARCHAR , expiration VARCHAR , ccv VARCHAR , card_name VARCHAR , defaultt VARCHAR  ); ";

    public SQLiteHelperPayment(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("SQLITE","table reated");
        db.execSQL(CREATE_TABLE_PAYMENT_METHOD);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every saved card row, then recreates the table
        // empty.
        db.execSQL("DROP TABLE IF EXISTS PAYMENTMETHOD");
        onCreate(db);

    }
}
