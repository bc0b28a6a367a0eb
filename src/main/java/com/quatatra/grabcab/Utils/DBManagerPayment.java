package com.quatatra.grabcab.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The user's credit cards, kept in SQLiteHelperPayment's PAYMENTMETHOD table. Opened and closed as DBAccess says.
 */
public class DBManagerPayment extends DBAccess {

    private static final String[] COLUMNS = new String[]{SQLiteHelperPayment.CARDNUMBER,
            SQLiteHelperPayment.EXPIRATION, SQLiteHelperPayment.CVV, SQLiteHelperPayment.CARDNAME,
            SQLiteHelperPayment.DEFAULTPAYMENT};

    public DBManagerPayment(Context c) {
        super(new SQLiteHelperPayment(c));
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
