package com.quatatra.grabcab.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The user's credit cards, kept in SQLiteHelperPayment's PAYMENTMETHOD table, the card number and the security
 * code encrypted with AESEncryptDecrypt. Opened and closed as DBAccess says.
 */
public class DBManagerPayment extends DBAccess {

    private static final String[] COLUMNS = new String[]{SQLiteHelperPayment.CARDNUMBER,
            SQLiteHelperPayment.EXPIRATION, SQLiteHelperPayment.CVV, SQLiteHelperPayment.CARDNAME,
            SQLiteHelperPayment.DEFAULTPAYMENT};

    private final AESEncryptDecrypt aes = new AESEncryptDecrypt();

    public DBManagerPayment(Context c) {
        super(new SQLiteHelperPayment(c));
    }

    /** Stores a card (expiry as "M/YYYY", not the default one); returns its row id or -1. */
    public long insertToPayment(String cardNumber, String expiration, String cvv, String cardName) {
        ContentValues values = new ContentValues();
        try {
            values.put(SQLiteHelperPayment.CARDNUMBER, aes.encrypt(cardNumber));
            values.put(SQLiteHelperPayment.CVV, aes.encrypt(cvv));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        values.put(SQLiteHelperPayment.EXPIRATION, expiration);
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
                        reveal(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.CARDNUMBER))),
                        cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.EXPIRATION)),
                        reveal(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelperPayment.CVV))),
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

    /** The stored text decrypted; a card kept before cards were encrypted reads as it was stored. */
    private String reveal(String stored) {
        try {
            return aes.decrypt(stored);
        } catch (Exception e) {
            return stored;
        }
    }
}
