package com.quatatra.grabcab.Utils;

import android.app.Activity;

/**
 * App-wide state shared between screens and the messaging service.
 */
public class AppSettings {

    /** The activity last resumed; every activity sets it in onResume. */
    public static Activity currentActivity;

    /** req_status of a stored request. New requests are stored with 0. */
    public static final int REQUEST_STATUS_ONGOING = 1;
    public static final int REQUEST_STATUS_FINISHED = 2;
}
