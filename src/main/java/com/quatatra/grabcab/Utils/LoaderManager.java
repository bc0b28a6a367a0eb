/*
 * Shows one app-wide, non-cancelable progress dialog held in a static field, and closes it after
 * 15 seconds unless dismissStartLoader runs first. The start flag lets isStartLoaderShowing report
 * true only for a dialog opened through showStartLoader and not yet dismissed.
 */
package com.quatatra.grabcab.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class LoaderManager {

    static ProgressDialog progressDialog;
    static boolean start = false;

    public static void showStartLoader(Context context){
        // A second call while the dialog is up does nothing, so dialogs never stack.
        if (progressDialog == null || !progressDialog.isShowing()) {
            start = true;
            showLoader(context);
            final ProgressDialog shownDialog = progressDialog;
            Runnable myRunnable = new Runnable() {
                public void run() {
                    // only if the loader this timer was started for is still the current one
                    if (progressDialog == shownDialog) {
                        dismissStartLoader();
                    }
                }
            };
            // A Handler built without a Looper binds to the calling thread's Looper, so this must
            // run on a thread that has one, such as the main thread.
            Handler myHandler = new Handler();
            myHandler.postDelayed(myRunnable, 15000); //after 15 seconds
        }
    }

    public static synchronized void dismissStartLoader(){
        start = false;
        dismissLoader();
    }

    public static boolean isStartLoaderShowing(){
        if (progressDialog != null && progressDialog.isShowing() && start){
            return true;
        }
        return false;
    }

    /**
     * Replaces the static reference each time, so the timer check above compares against the
     * newest dialog.
     */
    private static void showLoader(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("loading");
        progressDialog.setMessage("Please Wait...........");
        progressDialog.onStart();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private static void dismissLoader() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
