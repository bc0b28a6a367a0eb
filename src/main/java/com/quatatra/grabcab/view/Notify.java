/*
 * Fetches pending notes for the stored user token from the server, applies each one to the local
 * request database while alerting the user, and then tells the server which notes arrived.
 * onCreate applies the saved language, sets up the toolbar and starts callServiceNotify. Its
 * callback fills notes and idsOfNotes, hands the notes to showNotificationType and passes the ids
 * to callServicesNrecived. Most note types become system notifications. An "info" note opens a
 * dialog whose OK button needs the request id that was left in reqId just before showDialog is
 * called.
 */
package com.quatatra.grabcab.view;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.quatatra.grabcab.model.Notes;
import com.quatatra.grabcab.model.RequestTaxi;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notify extends AppCompatActivity {
    /**
     * MD5 digests sent as the "hash" body parameter. The notify hash covers the token alone, while
     * hashParameterNRecived is recomputed by each acknowledgment call.
     */
    String hashParameterNotify, hashInputNotify, hashParameterNRecived;
    private String serverUrl;
    NotificationManager mNotificationManager;
    /**
     * Server ids of the notes from the latest successful response, in response order. The list is
     * replaced on each success and passed on for acknowledgment.
     */
    ArrayList<String> idsOfNotes;
    List<Notes> notes;
    private String lan = "en";
    /**
     * Request id of the most recent "info" note. It is set just before showDialog, which copies it
     * so that each dialog keeps the id of its own note.
     */
    String reqId = "";
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language code comes from the "language" preferences under "lan", defaulting to "en".
        // It is applied before setContentView, so the layout is inflated afterwards.
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_notify);
        Toolbar toolbar = findViewById(R.id.notify_toolbar);
        setSupportActionBar(toolbar);
        // The title string is wrapped in <small> and parsed as HTML, so the toolbar shows it at a
        // reduced size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.notify) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // "en" gets the back arrow and every other language gets the forward arrow, both tinted
        // colorPrimaryDark. SRC_ATOP keeps the drawable's shape and replaces only its color.
        if (lan.equals("en")) {
            Drawable arrowdDrawable = getResources().getDrawable(R.drawable.back_button_image);
            arrowdDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrowdDrawable);
        } else {
            Drawable arrowdDrawable = getResources().getDrawable(R.drawable.ic_arrow_forward);
            arrowdDrawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrowdDrawable);
        }
        // The fetch runs on every onCreate, so a recreated activity fetches again.
        callServiceNotify();
    }

    /**
     * Each call starts with an empty notes list, while idsOfNotes is only replaced once a success
     * response arrives.
     */
    public void callServiceNotify() {
        String token = new MyToken(Notify.this).getToken();
        notes = new ArrayList<>();
        hashInputNotify = token.toString();

        hashParameterNotify = new MD5EHash().MD5(hashInputNotify);
        serverUrl = this.getResources().getString(R.string.server_url);

        // Posts token and hash as body parameters with a 15-second timeout, and reads the reply as
        // text in the platform's default charset.
        Ion.with(this.getApplicationContext())
                .load(serverUrl + "/notify")
                .setTimeout(15000)
                .setBodyParameter("token", token.toString())
                .setBodyParameter("hash", hashParameterNotify.toString())
                .asString(Charset.defaultCharset()).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // A non-null exception means the request itself failed or timed out; that case is
                // handled by the connection_error toast at the end.
                if (null == e) {
                    try {
                        Log.i("RECIVEJSONFROMSERVIER", result.toString());
                        // The reply must be a JSON object with a "status" string. A missing key or
                        // malformed text throws JSONException, which ends in the same
                        // connection_error toast.
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String status = jsonObject.getString("status");
                        Log.i("STATus", status.toString());
                        if (status.equals("success")) {
                            // Every note needs all six keys. One missing key throws mid-loop, so
                            // the notes read so far are neither shown nor acknowledged.
                            JSONArray jsonArray = jsonObject.getJSONArray("notes");
                            idsOfNotes = new ArrayList<String>();
                            // For notes with not_id "7" and "9", idsOfNotes becomes ["7", "9"], in
                            // the same order as notes.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Notes notes1 = new Notes();
                                JSONObject object = jsonArray.getJSONObject(i);
                                notes1.setNot_id(object.getString("not_id"));
                                notes1.setType(object.getString("type"));
                                notes1.setReq_id(object.getString("req_id"));
                                notes1.setValue(object.getString("value"));
                                notes1.setDriver_phone(object.getString("driver_phone"));
                                notes1.setDriver_image(object.getString("driver_image"));

                                idsOfNotes.add(object.getString("not_id"));
                                notes.add(notes1);
                                Log.i("notes", String.valueOf(notes.get(0)));
                                Log.i("notes", idsOfNotes.get(0));
                            }
                            // Notifications are shown before the acknowledgment is sent, and an
                            // empty notes array skips both.
                            if (notes.size() != 0 && idsOfNotes.size() != 0) {
                                showNotificationType(notes);
                                callServicesNrecived(idsOfNotes);

                            }

                            // The success toast appears even when no notes came back.
                            Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
                        } else if (status.equals("fail")) {
                            String desc = jsonObject.getString("e_desc");
                            String eCode = jsonObject.getString("e_code");

                            if (eCode.equals("0")) {
                                Toast.makeText(getApplicationContext(), desc.toString(), Toast.LENGTH_LONG).show();
                            } else if (eCode.equals("3")) {
                                Toast.makeText(getApplicationContext(), desc.toString(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();

                }
            }
        });
    }


    public void callServicesNreceived(ArrayList<String> ids) {
        hashParameterNRecived = new MD5EHash().MD5(String.valueOf(ids));
        serverUrl = this.getResources().getString(R.string.server_url);

        Ion.with(this.getApplicationContext())
                .load(serverUrl + "/nreceived")
                .setTimeout(15000)
                .setBodyParameter("notes", String.valueOf(ids))
                .setBodyParameter("hash", hashParameterNRecived.toString())
                .asString(Charset.defaultCharset()).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                if (null == e) {
                    try {
                        Log.i("RECIVEJSONFROMSERVIER", result.toString());
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String status = jsonObject.getString("status");
                        Log.i("STATus", status.toString());
                        if (status.equals("success")) {

                            Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Handles each note by its type. The four state-changing types post a system notification
     * keyed by not_id and update the matching local request, "info" opens a dialog, and unknown
     * types are skipped.
     */
    public void showNotificationType(List<Notes> notes) {
        if (notes.size() != 0) {
            for (int i = 0; i < notes.size(); i++) {
                if (notes.get(i).getType().equals("price_changed")) {
                    // not_id must parse as an int, or NumberFormatException stops the loop. Used
                    // as the notification id, it makes a later note with the same id replace the
                    // earlier notification.
                    showNotification(this, "Price Change", "The new price: " + notes.get(i).getValue(), Integer.parseInt(notes.get(i).getNot_id()));
                    // The note's value is written as the request's new price.
                    new DBManager(getApplicationContext()).updateRequestPrice(notes.get(i).getReq_id(), notes.get(i).getValue());
                } else if (notes.get(i).getType().equals("driver_changed")) {
                    showNotification(this, "Driver Change", notes.get(i).getValue(), Integer.parseInt(notes.get(i).getNot_id()));
                    // For a driver change, value is passed together with driver_phone and
                    // driver_image to update the request's driver details.
                    new DBManager(getApplicationContext()).updateRequestInfoDriver(notes.get(i).getReq_id(), notes.get(i).getValue(), notes.get(i).getDriver_phone(), notes.get(i).getDriver_image());
                } else if (notes.get(i).getType().equals("trip_started")) {
                    showNotification(this, "Trip Started", notes.get(i).getValue(), Integer.parseInt(notes.get(i).getNot_id()));
                    // Trip start and completion only change the stored request status, to
                    // REQUEST_STATUS_ONGOING and REQUEST_STATUS_FINISHED respectively.
                    new DBManager(getApplicationContext()).updateRequestStatus(notes.get(i).getReq_id(), AppSettings.REQUEST_STATUS_ONGOING);
                } else if (notes.get(i).getType().equals("trip_completed")) {
                    showNotification(this, "Trip Finished", notes.get(i).getValue(), Integer.parseInt(notes.get(i).getNot_id()));
                    new DBManager(getApplicationContext()).updateRequestStatus(notes.get(i).getReq_id(), AppSettings.REQUEST_STATUS_FINISHED);
                } else if (notes.get(i).getType().equals("info")) {
                    // reqId must be set before showDialog, because showDialog reads the field
                    // rather than taking the id as an argument.
                    reqId = notes.get(i).getReq_id();
                    showDialog("Information", notes.get(i).getValue());
                }
            }
        }
    }

    /**
     * Builds an auto-cancelling notification that opens History when tapped, and posts it under
     * id, replacing any notification already shown with that id.
     */
    public void showNotification(Context context, String title, String message, int id) {
        // Every notification uses request code 0 with the same History intent, so they all share
        // one PendingIntent. The vibrate pattern {500, 1000} waits 500 ms and then vibrates for
        // 1000 ms, and the default notification sound plays.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, History.class), 0))
                        .setSmallIcon(R.drawable.ic_noti)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{500, 1000})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * Shows a non-cancelable dialog, so the user must press OK or Cancel. Any exception while
     * building or showing it is caught, and then no dialog appears.
     */
    public void showDialog(String title, String desc) {
        // Copies reqId now, because a later note may overwrite the field before the button is
        // pressed.
        final String noteReqId = reqId;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle(title);
            builder.setMessage(desc);
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "0" marks a note with no linked request, so OK just closes this screen.
                    if (noteReqId.equals("0")) {
                        dialog.cancel();
                        finish();
                    } else {
                        DBManager dbManager = new DBManager(getApplicationContext());
                        // If the id has no local row, the dialog closes and the activity finishes
                        // instead of opening details.
                        ArrayList<RequestTaxi> requestTaxis = dbManager.selectRowSById(noteReqId);
                        if (requestTaxis.isEmpty()) {
                            dialog.cancel();
                            finish();
                            return;
                        }
                        // Copies the first matching row into a new RequestTaxi, which is sent to
                        // ShowMoreInformationRequest. This screen stays open on this path.
                        RequestTaxi requestTaxi = new RequestTaxi(requestTaxis.get(0).getTo(),
                                requestTaxis.get(0).getFrom(), requestTaxis.get(0).getTwo_way(),
                                requestTaxis.get(0).getPay_method(), requestTaxis.get(0).getPickup_Date(),
                                requestTaxis.get(0).getPickup_time(), requestTaxis.get(0).getPrice(),
                                requestTaxis.get(0).getNumberOfRiders(), requestTaxis.get(0).getCarType(), requestTaxis.get(0).getReqId(),
                                requestTaxis.get(0).getDreiver_name(), requestTaxis.get(0).getDriver_phone(),
                                requestTaxis.get(0).getDriver_image(), requestTaxis.get(0).getReqStatus());
                        Intent showMoreInfo = new Intent();
                        // The cast selects the Parcelable overload of putExtra, so RequestTaxi
                        // must implement Parcelable at run time.
                        showMoreInfo.putExtra("showInformation", (Parcelable) requestTaxi);
                        showMoreInfo.putExtra("req_status", requestTaxis.get(0).getReqStatus());
                        showMoreInfo.setClass(getApplicationContext(), ShowMoreInformationRequest.class);
                        startActivity(showMoreInfo);
                    }
                }
            });

            // Cancel closes both the dialog and the activity.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });

            builder.show();
        } catch (Exception ex) {

        }
    }

    /**
     * Acknowledges the given note ids by posting them comma-joined, together with an MD5 hash of
     * that text plus a constant string.
     */
    public void callServicesNrecived(ArrayList<String> ids) {
        // Join the ids into a comma-separated list
        String idsReady = "";
        // The size check keeps substring from running on an empty string. For ["7", "9"] the loop
        // builds "7,9," and the trailing comma is cut to give "7,9". An empty list sends an empty
        // string.
        if (ids.size() > 0) {
            String id = "";
            for (int i = 0; i < ids.size(); i++) {
                id += ids.get(i) + ",";
            }
            idsReady = id.substring(0, id.length() - 1);
        }
        hashParameterNRecived = idsReady.toString() + "DlWo27";
        hashParameterNRecived = new MD5EHash().MD5(hashParameterNRecived);
        serverUrl = this.getResources().getString(R.string.server_url);

        Ion.with(this.getApplicationContext())
                .load(serverUrl + "/nreceived")
                .setTimeout(15000)
                .setBodyParameter("notes", idsReady.toString())
                .setBodyParameter("hash", hashParameterNRecived.toString())
                .asString(Charset.defaultCharset()).setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                // Only network failures show a message. A parse error just prints a stack trace,
                // and non-success statuses pass silently.
                if (null == e) {
                    try {
                        Log.i("RECIVEJSONFROMSERVIER", result.toString());
                        JSONObject jsonObject = new JSONObject(result.toString());
                        String status = jsonObject.getString("status");
                        Log.i("STATus", status.toString());
                        if (status.equals("success")) {

                            Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();

                }
            }
        });
    }
}
