/*
 * Creates and versions the SQLite database USERREQUEST.DB, which holds the user's ride requests in
 * table REQUESTSUSER. The public constants name the table and its columns, so other code can build
 * queries without retyping the names used in the CREATE statement.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "USERREQUEST.DB";
    private static final int DB_VERSION = 1;
    public static  final  String TABLE_NAME_REQUESTS_USER ="REQUESTSUSER";
    public static  final  String FROMM="fromm";
    public static  final  String TOO="too";
    public static  final  String ONE_WAY="oneway";
    public static  final  String PAY_METHOD="pay_method";
    public static  final  String PRICE="price";
    public static  final  String NUMBEROFRIDERS="number_of_riders";
    public static  final  String CARTYPE="car_type";
    public static  final  String REQID="req_id";
    public static  final  String PICKUP_DATE="pickup_date";
    public static  final  String PICKUP_TIME="pickup_time";
    public static  final  String DRIVERNAME="driver_name";
    public static  final  String DRIVERPHONE="driver_phone";
    public static  final  String DRIVERIMAGE="driver_image";
    public static  final  String REQ_STATUS="req_status";

    /**
     * _id INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert that omits it gets the next
     * id. The DATE columns get numeric affinity, so text that is not a well-formed number stays
     * stored as text.
     */
    private String CREATE_TABLE_REQUESTS_USER=" CREATE TABLE REQUESTSUSER (_id INTEGER PRIMARY KEY, fromm VARCHAR , too VARCHAR , oneway VARCHAR , pay_method VARCHAR , price VARCHAR , number_of_riders VARCHAR , car_type VARCHAR , req_id VARCHAR , pickup_date DATE , pickup_time DATE,  driver_name VARCHAR,  driver_phone VARCHAR,  driver_image VARCHAR,  req_status INTEGER ); ";

    public SQLiteHelper(Context context) {
        // The version passed is 2, so a database created at version 1 goes through onUpgrade on
        // its next open.
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("SQLITE","table created");
        db.execSQL(CREATE_TABLE_REQUESTS_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and all stored requests before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS REQUESTSUSER");
        onCreate(db);

    }

}
