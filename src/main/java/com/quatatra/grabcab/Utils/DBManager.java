/*
 * Stores and reads the user's taxi requests in SQLite under the open/close rules inherited from
 * DBAccess. insert adds a row with status 0, and later updates are matched by the server's req_id,
 * not the local _id. Reads go through select, which maps each cursor row to a RequestTaxi via
 * fromCursor; date-range filtering is done in Java with dateKey because the stored dates are text
 * in more than one format. Every public method calls release in a finally block, so a database
 * opened only for that call is closed even when the query throws.
 */
package com.quatatra.grabcab.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quatatra.grabcab.model.RequestTaxi;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The user's ride requests, kept in SQLiteHelper's REQUESTSUSER table. Opened and closed as DBAccess says.
 */
public class DBManager extends DBAccess {

    private static final String ID = "_id";
    /**
     * fromCursor looks each column up by name, so the order here doesn't matter, but a column left
     * out of this list makes getColumnIndexOrThrow throw.
     */
    private static final String[] COLUMNS = new String[]{ID, SQLiteHelper.FROMM, SQLiteHelper.TOO,
            SQLiteHelper.ONE_WAY, SQLiteHelper.PAY_METHOD, SQLiteHelper.PICKUP_DATE, SQLiteHelper.PICKUP_TIME,
            SQLiteHelper.PRICE, SQLiteHelper.NUMBEROFRIDERS, SQLiteHelper.CARTYPE, SQLiteHelper.REQID,
            SQLiteHelper.DRIVERNAME, SQLiteHelper.DRIVERPHONE, SQLiteHelper.DRIVERIMAGE, SQLiteHelper.REQ_STATUS};

    public DBManager(Context c) {
        super(new SQLiteHelper(c));
    }

    /** Stores a new request with req_status 0 and returns its row id (-1 on failure). */
    public long insert(String from, String to, String oneway, String pay_method, String pickup_date,
                       String pickup_time, String price, String number_of_riders, String car_type,
                       String req_id, String driver_name, String driver_phone, String driver_image) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.FROMM, from);
        values.put(SQLiteHelper.TOO, to);
        values.put(SQLiteHelper.ONE_WAY, oneway);
        values.put(SQLiteHelper.PAY_METHOD, pay_method);
        values.put(SQLiteHelper.PICKUP_DATE, pickup_date);
        values.put(SQLiteHelper.PICKUP_TIME, pickup_time);
        values.put(SQLiteHelper.PRICE, price);
        values.put(SQLiteHelper.NUMBEROFRIDERS, number_of_riders);
        values.put(SQLiteHelper.CARTYPE, car_type);
        values.put(SQLiteHelper.REQID, req_id);
        values.put(SQLiteHelper.DRIVERNAME, driver_name);
        values.put(SQLiteHelper.DRIVERPHONE, driver_phone);
        values.put(SQLiteHelper.DRIVERIMAGE, driver_image);
        // Status starts at 0, shown as pending by AdapterRequest.statusText, and changes only
        // through updateRequestStatus.
        values.put(SQLiteHelper.REQ_STATUS, 0);
        try {
            return getDatabase().insert(SQLiteHelper.TABLE_NAME_REQUESTS_USER, null, values);
        } finally {
            release();
        }
    }

    public ArrayList<RequestTaxi> selectAll() {
        // A null selection reads every row, ordered by the local _id, so in insertion order.
        return select(null, null);
    }

    /** Requests whose server id (req_id) is reqId. */
    public ArrayList<RequestTaxi> selectRowSById(String reqId) {
        // More than one row may carry the same server id, so a list is returned.
        return select(SQLiteHelper.REQID + " = ?", new String[]{String.valueOf(reqId)});
    }

    /** The request with local row id id (as insert returned it), or null. */
    public RequestTaxi getRequestById(String id) {
        ArrayList<RequestTaxi> rows = select(ID + " = ?", new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Requests whose pickup date lies between from and to, both included. Dates are yyyy-MM-dd or
     * yyyy-M-d; an empty or unreadable bound leaves that side open. Rows whose date can't be read
     * are left out.
     */
    public List<RequestTaxi> selectWhereSelectDate(String from, String to) {
        // Filtering happens here rather than in SQL because the text dates don't compare as
        // strings: "2024-9-5" sorts after "2024-10-01", while their keys 20240905 and 20241001
        // compare correctly. A bound that gives -1 leaves that side open.
        int fromKey = dateKey(from);
        int toKey = dateKey(to);
        ArrayList<RequestTaxi> result = new ArrayList<RequestTaxi>();
        for (RequestTaxi request : selectAll()) {
            int key = dateKey(request.getPickup_Date());
            // Rows with an unreadable date are dropped even when both bounds are open.
            if (key < 0) {
                continue;
            }
            if (fromKey >= 0 && key < fromKey) {
                continue;
            }
            if (toKey >= 0 && key > toKey) {
                continue;
            }
            result.add(request);
        }
        return result;
    }

    public int updateRequestPrice(String reqId, String price) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.PRICE, price);
        return update(reqId, values);
    }

    public int updateRequestInfoDriver(String reqId, String driverName, String driverPhone, String driverImage) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.DRIVERNAME, driverName);
        values.put(SQLiteHelper.DRIVERPHONE, driverPhone);
        values.put(SQLiteHelper.DRIVERIMAGE, driverImage);
        return update(reqId, values);
    }

    public int updateRequestStatus(String reqId, int status) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.REQ_STATUS, status);
        return update(reqId, values);
    }

    /** Updates the rows of server id reqId; returns how many changed. */
    private int update(String reqId, ContentValues values) {
        try {
            // Every row with this req_id is changed, so the count is 0 when the request was never
            // stored and may be more than 1.
            return getDatabase().update(SQLiteHelper.TABLE_NAME_REQUESTS_USER, values,
                    SQLiteHelper.REQID + " = ?", new String[]{String.valueOf(reqId)});
        } finally {
            release();
        }
    }

    private ArrayList<RequestTaxi> select(String selection, String[] selectionArgs) {
        ArrayList<RequestTaxi> list = new ArrayList<RequestTaxi>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(SQLiteHelper.TABLE_NAME_REQUESTS_USER, COLUMNS, selection,
                    selectionArgs, null, null, ID);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // release runs after the cursor is closed, so the database is not closed under an open
            // cursor.
            release();
        }
        return list;
    }

    private static RequestTaxi fromCursor(Cursor c) {
        return new RequestTaxi(
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.TOO)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.FROMM)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.ONE_WAY)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.PAY_METHOD)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.PICKUP_DATE)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.PICKUP_TIME)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.PRICE)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.NUMBEROFRIDERS)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.CARTYPE)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.REQID)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.DRIVERNAME)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.DRIVERPHONE)),
                c.getString(c.getColumnIndexOrThrow(SQLiteHelper.DRIVERIMAGE)),
                c.getInt(c.getColumnIndexOrThrow(SQLiteHelper.REQ_STATUS)));
    }

    /**
     * yyyy-MM-dd or yyyy-M-d (anything after a space is ignored) as the number yyyymmdd, or -1
     * when it is not a real date.
     */
    static int dateKey(String date) {
        if (date == null) {
            return -1;
        }
        String s = date.trim();
        if (s.isEmpty()) {
            return -1;
        }
        // Only the part before the first whitespace is kept, so "2024-3-7 10:00" becomes
        // "2024-3-7".
        s = s.split("\\s+")[0];
        String[] parts = s.split("-");
        if (parts.length != 3) {
            return -1;
        }
        try {
            // parseInt also reads non-ASCII digits, e.g. Arabic-Indic ones.
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            GregorianCalendar calendar = new GregorianCalendar();
            // Non-lenient means an out-of-range month or day is rejected instead of being rolled
            // into the next month.
            calendar.setLenient(false);
            calendar.clear();
            calendar.set(year, month - 1, day);
            // With leniency off, computing the time validates the fields and throws
            // IllegalArgumentException for an impossible month or day.
            calendar.getTimeInMillis(); // throws for a date such as 2024-2-30
            if (year < 1 || year > 9999) {
                return -1;
            }
            // For 2024-3-7 this gives 2024*10000 + 3*100 + 7 = 20240307; since month and day are
            // below 100, numeric order matches date order, and years up to 9999 fit in an int.
            return year * 10000 + month * 100 + day;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }
}
