/*
 * Builds the History list rows for RequestTaxi items. getView fills a row_request layout, reusing
 * the recycled row when one is given, and formats each field through string resources that take
 * one argument. Stored points are turned into readable coordinates by placeText, null fields
 * become empty text through orEmpty, and req_status is mapped to a label by statusText; both
 * helpers are public and static, so they can be called without an adapter.
 */
package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.model.RequestTaxi;

import java.util.ArrayList;

/** Rows of History: from/to, date, time, price and status of each request (layout row_request). */
public class AdapterRequest extends ArrayAdapter<RequestTaxi> {

    /** resource is not used: rows always use R.layout.row_request (callers pass 0). */
    public AdapterRequest(Context context, int resource, ArrayList<RequestTaxi> requests) {
        super(context, resource, requests);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // convertView is a row the list recycled; a new one is inflated only when there is none,
        // so every field must be set on each call or the previous item's values would remain.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_request, parent, false);
        }
        RequestTaxi request = getItem(position);
        // The context is taken once because each field is formatted through a string resource with
        // one placeholder.
        Context c = getContext();
        ((TextView) row.findViewById(R.id.rowRequestFrom)).setText(c.getString(R.string.row_request_from, placeText(request.getFrom())));
        ((TextView) row.findViewById(R.id.rowRequestTo)).setText(c.getString(R.string.row_request_to, placeText(request.getTo())));
        ((TextView) row.findViewById(R.id.rowRequestDate)).setText(c.getString(R.string.row_request_date, orEmpty(request.getPickup_Date())));
        ((TextView) row.findViewById(R.id.rowRequestTime)).setText(c.getString(R.string.row_request_time, orEmpty(request.getPickup_time())));
        ((TextView) row.findViewById(R.id.rowRequestPrice)).setText(c.getString(R.string.row_request_price, orEmpty(request.getPrice())));
        ((TextView) row.findViewById(R.id.rowRequestStatus)).setText(statusText(c, request.getReqStatus()));
        return row;
    }

    /** The label of a request status: new (0), ongoing or finished (AppSettings values). */
    public static String statusText(Context context, int status) {
        if (status == AppSettings.REQUEST_STATUS_FINISHED) {
            return context.getString(R.string.request_status_finished);
        }
        if (status == AppSettings.REQUEST_STATUS_ONGOING) {
            return context.getString(R.string.request_status_ongoing);
        }
        // Any other value, 0 and unknown values included, reads as pending.
        return context.getString(R.string.request_status_pending);
    }

    /** A stored point ("lat/lng: (x,y)", as LatLng.toString() writes it) shown as "x, y". */
    public static String placeText(String stored) {
        if (stored == null) {
            return "";
        }
        String s = stored.trim();
        int open = s.indexOf('(');
        int close = s.lastIndexOf(')');
        // Both parentheses must be present and in order; for "lat/lng: (24.7,46.6)" the text
        // between them is taken and shown as "24.7, 46.6". Any other text is returned trimmed as
        // it is.
        if (s.startsWith("lat/lng") && open >= 0 && close > open) {
            return s.substring(open + 1, close).replace(",", ", ");
        }
        return s;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
