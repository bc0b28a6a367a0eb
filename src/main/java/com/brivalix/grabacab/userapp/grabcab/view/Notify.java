/*
 * Fetches pending trip notes for the signed-in rider from the server, turns each one into a system
 * notification or an information dialog, applies its change to the local request database, and
 * then reports the received note ids back. onCreate applies the saved language and the toolbar,
 * then calls callServiceNotify, which posts the token and its MD5 hash to /notify and parses the
 * reply into the notes and idsOfNotes fields. When at least one note arrives, showNotificationType
 * runs before callServicesNrecived, so the acknowledgement is sent only after the local updates
 * and notifications are done. Info notes hand their request id to showDialog through the shared
 * reqId field.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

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

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.brivalix.grabacab.userapp.grabcab.model.Notes;
import com.brivalix.grabacab.userapp.grabcab.model.RequestTaxi;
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
     * Input to the /notify hash, which is the raw token.
     */
    String hashInputNotify;
    /**
     * Parsed notes from the latest /notify reply; callServiceNotify replaces it with an empty list
     * before each request.
     */
    List<Notes> notes;
    /**
     * not_id values in the same order as notes; it is created only when the reply status is
     * "success".
     */
    ArrayList<String> idsOfNotes;
    String hashParameterNotify;
    private String serverUrl;
    String hashParameterNRecived;
    /**
     * Fetched again on every showNotification call rather than once in onCreate.
     */
    NotificationManager mNotificationManager;
    //change Language
    private ChangeLanguge changeLanguge;
    private SharedPreferences sharedPreferencesLan;
    /**
     * Language code read from the "language" preferences, defaulting to "en"; it also chooses
     * which back-arrow drawable the toolbar uses.
     */
    private String lan = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView, so the layout and the toolbar
        // title are inflated with that language's resources.
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);

        setContentView(R.layout.activity_notify);
        Toolbar toolbar = findViewById(R.id.notify_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.notify) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Only "en" gets back_button_image; every other code gets ic_arrow_forward, both tinted
        // with colorPrimaryDark.
        if (lan.equals("en")) {
            Drawable back_button_image = getResources().getDrawable(R.drawable.back_button_image);
            back_button_image.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back_button_image);
        } else {

            Drawable back_button_image = getResources().getDrawable(R.drawable.ic_arrow_forward);
            back_button_image.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back_button_image);
        }
        // The fetch starts each time the activity is created, so every new instance asks the
        // server again.
        callServiceNotify();

    }

    public void callServiceNotify() {
        MyToken myToken = new MyToken(Notify.this);
        String token = myToken.getToken();
        notes = new ArrayList<Notes>();
        hashInputNotify = token.toString();
        // The /notify hash is the MD5 of the token alone, with no salt appended, unlike the
        // /nreceived hash in callServicesNrecived.
        hashParameterNotify = new MD5EHash().MD5(hashInputNotify);
        serverUrl = getResources().getString(R.string.server_url);
        Ion.with(getApplicationContext())
                .load(serverUrl+"/notify")
                .setTimeout(15 * 1000)
                .setBodyParameter("token", token.toString())
                .setBodyParameter("hash", hashParameterNotify.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception covers both connection failures and the 15-second
                        // timeout, and both show the connection-error toast.
                        if (e == null) {
                            try {
                                Log.i("RECIVEJSONFROMSERVIER", result.toString());
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String status = jsonObject.getString("status");
                                Log.i("STATus", status.toString());

                                // Only "success" and "fail" are handled; for any other status the
                                // callback does nothing after logging.
                                if (status.equals("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("notes");
                                    idsOfNotes = new ArrayList<String>();
                                    // Each element must carry all six keys, because getString
                                    // throws JSONException on a missing key; that ends the loop
                                    // early and skips both the notifications and the
                                    // acknowledgement, even for the notes already parsed.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Notes notes1 = new Notes();
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        notes1.setNot_id(temp.getString("not_id"));
                                        notes1.setType(temp.getString("type"));
                                        notes1.setReq_id(temp.getString("req_id"));
                                        notes1.setValue(temp.getString("value"));
                                        notes1.setDriver_phone(temp.getString("driver_phone"));
                                        notes1.setDriver_image(temp.getString("driver_image"));
                                        idsOfNotes.add(temp.getString("not_id"));
                                        notes.add(notes1);
                                        Log.i("notes", String.valueOf(notes.get(0)));
                                        Log.i("notes", idsOfNotes.get(0));

                                    }
                                    // With an empty notes array nothing is shown and nothing is
                                    // acknowledged, but the success toast below still appears.
                                    if (notes.size() != 0 && idsOfNotes.size() != 0) {
                                        showNotificationType(notes);
                                        callServicesNrecived(idsOfNotes);

                                    }
                                    // This toast appears after every success reply, whatever the
                                    // number of notes.
                                    Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
                                } else if (status.equals("fail")) {
                                    String e_code = jsonObject.getString("e_code");
                                    String e_desc = jsonObject.getString("e_desc");
                                    // Only e_code "0" and "3" show the server's e_desc; any other
                                    // code fails silently.
                                    if (e_code.equals("0")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("3")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            } catch (JSONException e1) {
                                // Malformed JSON is only printed to the log, so the user sees no
                                // message in that case.
                                e1.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Sends the list's default string form rather than a joined list: ids "12" and "15" become
     * "[12, 15]", and that exact text is both sent and hashed, with no salt.
     */
    public void callServicesNreceived(ArrayList<String> idsOfNotes) {
        hashParameterNRecived = new MD5EHash().MD5(String.valueOf(idsOfNotes));
        serverUrl = getResources().getString(R.string.server_url);
        Ion.with(getApplicationContext())
                .load(serverUrl+"/nreceived")
                .setTimeout(15 * 1000)
                .setBodyParameter("notes", String.valueOf(idsOfNotes))
                .setBodyParameter("hash", hashParameterNRecived.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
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
     * Dispatches each note on its type, shows it, and updates the local request row named by
     * req_id; unknown types are skipped. The not_id becomes the notification id through
     * Integer.parseInt, so a repeated id replaces the earlier notification instead of adding one,
     * and a non-numeric id throws NumberFormatException, which the caller's JSONException handler
     * does not catch.
     */
    public void showNotificationType(List<Notes> note) {


        if (note.size() != 0) {
            for (int i = 0; i < note.size(); i++) {
                if (note.get(i).getType().equals("price_changed")) {
                    // For price_changed the note's value is the new price; it is shown in the body
                    // and written with updateRequestPrice.
                    showNotification(this, "Price Change", "The new price: " + note.get(i).getValue(), Integer.parseInt(note.get(i).getNot_id()));

                    DBManager dbManager = new DBManager(getApplicationContext());
                    dbManager.updateRequestPrice(note.get(i).getReq_id(), note.get(i).getValue());


                } else if (note.get(i).getType().equals("driver_changed")) {
                    // For driver_changed the value is the notification body and is stored along
                    // with the driver phone and image from the same note.
                    showNotification(this, "Driver Change", note.get(i).getValue(), Integer.parseInt(note.get(i).getNot_id()));

                    DBManager dbManager = new DBManager(getApplicationContext());
                    dbManager.updateRequestInfoDriver(note.get(i).getReq_id(), note.get(i).getValue(), note.get(i).getDriver_phone(), note.get(i).getDriver_image());

                } else if (note.get(i).getType().equals("trip_started")) {
                    showNotification(this, "Trip Started", note.get(i).getValue(), Integer.parseInt(note.get(i).getNot_id()));

                    DBManager dbManager = new DBManager(getApplicationContext());
                    // A trip_started note moves the stored request to REQUEST_STATUS_ONGOING.
                    dbManager.updateRequestStatus(note.get(i).getReq_id(), AppSettings.REQUEST_STATUS_ONGOING);


                } else if (note.get(i).getType().equals("trip_completed")) {

                    showNotification(this, "Trip Finished", note.get(i).getValue(), Integer.parseInt(note.get(i).getNot_id()));

                    DBManager dbManager = new DBManager(getApplicationContext());
                    // A trip_completed note moves the stored request to REQUEST_STATUS_FINISHED.
                    dbManager.updateRequestStatus(note.get(i).getReq_id(), AppSettings.REQUEST_STATUS_FINISHED);


                } else if (note.get(i).getType().equals("info")) {
                    // reqId must be set before showDialog, which reads the field; with several
                    // info notes in one batch each dialog copies its own id, and the dialogs
                    // stack.
                    reqId = note.get(i).getReq_id();
                    String title = "Information";
                    showDialog(title, note.get(i).getValue());


                }
            }
        }


    }
    /**
     * Request id of the latest info note; the dialog treats "0" as having no request to open.
     */
    String reqId = "";

    /**
     * Builds a notification that opens History when tapped and is removed on tap by auto-cancel.
     * The vibration pattern {500, 1000} waits 500 ms and then vibrates for 1000 ms, and the
     * default notification sound plays.
     */
    public void showNotification(final Context context, String title, String body, int id) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        Intent notificationIntent = new Intent(context, History.class);
        // Request code 0 and flags 0 are the same for every call, so all these notifications share
        // one PendingIntent that opens History.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 1000})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id,
                builder.build());

    }


    /**
     * Shows a dialog that can't be dismissed by tapping outside, so the user must press OK or
     * Cancel. Cancel, OK with id "0", and OK with no matching local row all finish this activity;
     * OK with a matching row opens ShowMoreInformationRequest and leaves this activity open.
     */
    public void showDialog(final String title, final String message) {
        // Copied into a final local so the OK listener keeps this note's id even if a later info
        // note overwrites reqId.
        final String noteReqId = reqId;
        // Any exception while building or showing the dialog is swallowed, so the dialog simply
        // does not appear.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (noteReqId.equals("0")) {
                                dialog.cancel();
                                finish();
                            } else {
                                DBManager dbManager = new DBManager(getApplicationContext());
                                // An empty result means the request has no local copy, so the
                                // screen just closes.
                                ArrayList<RequestTaxi> arrayList = dbManager.selectRowSById(noteReqId);
                                if (arrayList.isEmpty()) {
                                    dialog.cancel();
                                    finish();
                                    return;
                                }

                                // Rebuilds the request from the first matching row field by field;
                                // the argument order must match the RequestTaxi constructor.
                                RequestTaxi requestTaxi = new RequestTaxi(arrayList.get(0).getTo(), arrayList.get(0).getFrom(), arrayList.get(0).getTwo_way(), arrayList.get(0).getPay_method(), arrayList.get(0).getPickup_Date(), arrayList.get(0).getPickup_time(), arrayList.get(0).getPrice(), arrayList.get(0).getNumberOfRiders(), arrayList.get(0).getCarType(), arrayList.get(0).getDreiver_name(), arrayList.get(0).getDriver_phone(), arrayList.get(0).getDriver_image(), arrayList.get(0).getReqId(), arrayList.get(0).getReqStatus());

                                Intent i = new Intent();
                                // The cast selects the Parcelable overload of putExtra and throws
                                // ClassCastException unless RequestTaxi implements Parcelable.
                                i.putExtra("showInformation", (Parcelable) requestTaxi);
                                i.putExtra("req_status", arrayList.get(0).getReqStatus());
                                i.setClass(getApplicationContext(),
                                        ShowMoreInformationRequest.class);
                                startActivity(i);
                            }

                        }
                    });

            builder.setNegativeButton(
                    R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

            builder.show();
        } catch (Exception ex) {

        }
    }


    /**
     * Acknowledges the received notes by posting their ids joined with commas and an MD5 hash of
     * that text plus a fixed salt string to /nreceived. For ids "12" and "15" the loop builds
     * "12,15," and the substring drops the last comma, giving "12,15". An empty list sends an
     * empty string with the hash of the salt alone.
     */
    public void callServicesNrecived(ArrayList<String> idsOfNotes) {
        StringBuilder stringBuilder = new StringBuilder();
        String finalString = "";
        if(idsOfNotes.size()>0){
            for (int i=0;i<idsOfNotes.size();i++){
                stringBuilder.append(idsOfNotes.get(i)+",");
            }
            String arrstring = stringBuilder.toString();
            // Safe to cut one character only because the size check guarantees at least one
            // appended comma.
            finalString =  arrstring.substring(0,arrstring.length()-1);
        }
        hashParameterNRecived = finalString.toString()+ "YOUR_HASH_SALT";
        hashParameterNRecived = new MD5EHash().MD5(hashParameterNRecived);
        serverUrl = getResources().getString(R.string.server_url);
        Ion.with(getApplicationContext())
                .load(serverUrl+"/nreceived")
                .setTimeout(15 * 1000)
                .setBodyParameter("notes", finalString.toString())
                .setBodyParameter("hash", hashParameterNRecived.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The reply is handled as in the other /nreceived call: a success toast on
                        // "success", nothing for other statuses, and the connection-error toast on
                        // failure.
                        if (e == null) {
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
