/*
 * Turns a JSON array of notes into Notes objects, applies each one to the locally stored requests
 * through DBManager, and posts one system notification per note. It then acknowledges all parsed
 * ids to the server in one asynchronous POST. The whole array is parsed before anything is
 * applied, so a malformed entry throws out of handleReceivedNotifications with no note applied,
 * shown or acknowledged. Each note goes through applyAndShow, which picks the title and the
 * database update by type, and then through showNotification; callServicesNreceived runs last and
 * only logs its outcome.
 */
package com.quatatra.grabcab.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quatatra.grabcab.R;
import com.quatatra.grabcab.model.Notes;
import com.quatatra.grabcab.view.History;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles notes from /notify received outside the Notify screen: applies them to the stored
 * requests, posts a system notification for each, and acknowledges them with /nreceived.
 */
public class HelperNotifications {

    private static final String TAG = "HelperNotifications";
    /**
     * Every notification posted here goes to this one channel on Android 8.0 and later.
     */
    private static final String CHANNEL_ID = "grabcab_notes";

    private final Context context;

    public HelperNotifications(Context context) {
        // Keeps the application context when there is one, so the asynchronous Ion callback and
        // the notifications don't hold on to a calling Activity; otherwise falls back to the given
        // context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Parses notes into outNotes and their ids into outIds, applies and shows each, then
     * acknowledges the ids. Nothing is sent when there are no notes.
     */
    public void handleReceivedNotifications(JSONArray notes, ArrayList<Notes> outNotes,
                                            ArrayList<String> outIds) throws JSONException {
        // The notes are collected in local lists first, so if any getString below throws
        // JSONException for a missing key, the caller's lists stay unchanged.
        List<Notes> received = new ArrayList<Notes>();
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < notes.length(); i++) {
            JSONObject object = notes.getJSONObject(i);
            Notes note = new Notes();
            // getString throws when a key is absent, so each entry needs all six keys.
            note.setNot_id(object.getString("not_id"));
            note.setType(object.getString("type"));
            note.setReq_id(object.getString("req_id"));
            note.setValue(object.getString("value"));
            note.setDriver_phone(object.getString("driver_phone"));
            note.setDriver_image(object.getString("driver_image"));
            received.add(note);
            ids.add(note.getNot_id());
        }
        // When the caller's lists are given, they receive the same notes and ids in array order;
        // they are appended to, not cleared.
        if (outNotes != null) {
            outNotes.addAll(received);
        }
        if (outIds != null) {
            outIds.addAll(ids);
        }
        // An empty array skips the notifications and the /nreceived request entirely.
        if (received.isEmpty()) {
            return;
        }
        // A note whose type matches none of the cases in applyAndShow changes nothing and shows
        // nothing, yet its id is still acknowledged below.
        for (Notes note : received) {
            applyAndShow(note);
        }
        // Sent once, after all notes are handled; the answer arrives later on the Ion callback, so
        // this method returns before the server replies.
        callServicesNreceived(ids);
    }

    /** Same handling per type as Notify.showNotificationType; "info" becomes a notification too. */
    private void applyAndShow(Notes note) {
        String type = note.getType();
        // The same not_id always maps to the same notification id, so a repeated note replaces its
        // earlier notification instead of adding a new one.
        int id = notificationId(note.getNot_id());
        DBManager dbManager = new DBManager(context);
        // Each branch posts the notification first and then updates the stored request;
        // showNotification swallows its own failures, so the database update still runs when
        // posting fails.
        if ("price_changed".equals(type)) {
            showNotification("Price Change", "The new price: " + note.getValue(), id);
            dbManager.updateRequestPrice(note.getReq_id(), note.getValue());
        } else if ("driver_changed".equals(type)) {
            showNotification("Driver Change", note.getValue(), id);
            dbManager.updateRequestInfoDriver(note.getReq_id(), note.getValue(), note.getDriver_phone(),
                    note.getDriver_image());
        } else if ("trip_started".equals(type)) {
            showNotification("Trip Started", note.getValue(), id);
            dbManager.updateRequestStatus(note.getReq_id(), AppSettings.REQUEST_STATUS_ONGOING);
        } else if ("trip_completed".equals(type)) {
            showNotification("Trip Finished", note.getValue(), id);
            dbManager.updateRequestStatus(note.getReq_id(), AppSettings.REQUEST_STATUS_FINISHED);
        } else if ("info".equals(type)) {
            showNotification("Information", note.getValue(), id);
        }
    }

    /**
     * Numeric ids are used as they are, after trimming: " 42 " gives 42. Any other text, including
     * ids too large for an int, gives its String hashCode. Null gives 0, because trim throws and
     * the catch sees null.
     */
    private static int notificationId(String notId) {
        try {
            return Integer.parseInt(notId.trim());
        } catch (Exception e) {
            return notId == null ? 0 : notId.hashCode();
        }
    }

    /** A system notification that opens History, as Notify.showNotification posts it. */
    private void showNotification(String title, String message, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is posted, and the caller's database update still
        // follows.
        if (notificationManager == null) {
            return;
        }
        // Creating a channel that already exists leaves it in place, so doing this before each
        // notification ensures the channel exists on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "GrabCab",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // FLAG_IMMUTABLE exists only from API 23; apps targeting Android 12 and later must give
        // each PendingIntent a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(context, History.class);
        // The context is usually the application context, and starting an Activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and this same Intent give every notification the same PendingIntent,
        // which FLAG_UPDATE_CURRENT updates in place; each notification simply opens History.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 1000})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // A SecurityException from posting is logged and not rethrown, so the remaining notes and
        // the acknowledgement still go ahead.
        try {
            notificationManager.notify(id, builder.build());
        } catch (SecurityException e) {
            Log.w(TAG, "Cannot post notification", e);
        }
    }

    /** Acknowledges the ids: POST /nreceived with notes = "id1,id2", as Notify.callServicesNrecived does. */
    private void callServicesNreceived(ArrayList<String> ids) {
        // Ids are joined in order with commas: ["12", "15"] becomes "12,15".
        String notesParam = TextUtils.join(",", ids);
        // The hash is MD5EHash.MD5 over exactly the value sent as notes, followed by a fixed
        // suffix.
        String hash = new MD5EHash().MD5(notesParam + "DlWo27");
        String serverUrl = context.getResources().getString(R.string.server_url);
        // A failed request, or one that times out after 15 seconds, is only logged; the ids are
        // not kept for a retry.
        Ion.with(context)
                .load(serverUrl + "/nreceived")
                .setTimeout(15000)
                .setBodyParameter("notes", notesParam)
                .setBodyParameter("hash", hash)
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.d(TAG, "nreceived failed", e);
                            return;
                        }
                        try {
                            // Only the status field is read, and only for logging; an answer that
                            // isn't a JSON object with a status is logged as unreadable.
                            String status = new JSONObject(result).getString("status");
                            Log.d(TAG, "nreceived status: " + status);
                        } catch (JSONException e1) {
                            Log.d(TAG, "nreceived answer unreadable: " + result);
                        }
                    }
                });
    }
}
