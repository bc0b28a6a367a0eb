/*
 * Reacts to incoming Firebase Cloud Messaging messages by asking the server for pending notes
 * rather than reading the message itself. Each message with a data or notification payload runs
 * callServiceNotify. That method takes the device token from MyToken, hashes it with MD5EHash, and
 * posts both to the server's /notify endpoint through Ion. The JSON reply is handled in the
 * callback: a "success" status passes its "notes" array to HelperNotifications, a "fail" status
 * with code "0" or "3" shows its description in a toast, and a failed request shows a
 * connection-error toast.
 */
package com.quatatra.grabcab.Utils;

import android.util.Log;
import android.widget.Toast;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.model.Notes;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMMessagingService";


    /**
     * These hold the token and its hash for the request built in callServiceNotify; each call
     * overwrites them.
     */
    String hashInputNotify;
    String hashParameterNotify;

    private String serverUrl;
    private static String TOKEN = "";


    /**
     * Only forwards to the superclass; MyToken fetches and stores the token separately.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

    }

    /**
     * Returns the static TOKEN, which starts as "".
     */
    public static String getTOKEN() {
        return TOKEN;
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with neither payload triggers no request. Both payload kinds lead to the same
        // call, and their content is only logged.
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            callServiceNotify();
        } else if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            callServiceNotify();
        }

    }

    public void callServiceNotify() {
        // MyToken returns the cached token at once and refreshes it asynchronously, so this
        // request may carry the previously saved value, or "" on first run. A null current
        // activity would make the MyToken constructor throw.
        MyToken myToken = new MyToken(AppSettings.currentActivity);
        String token = myToken.getToken();
        hashInputNotify = token.toString();
        hashParameterNotify = new MD5EHash().MD5(hashInputNotify);

        serverUrl = getResources().getString(R.string.server_url);
        Log.d(TAG, "calling service");
        // send form paramaters

        Ion.with(getApplicationContext())
                .load(serverUrl + "/notify")
                .setTimeout(15000)
                .setBodyParameter("token", token.toString())
                .setBodyParameter("hash", hashParameterNotify.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d(TAG, "receiving result");
                        // A non-null exception covers network failures and the 15-second timeout
                        // set above.
                        if (e == null) {
                            try {
                                Log.d(TAG, "res:" + result.toString());
                                JSONObject responseObject = new JSONObject(result.toString());
                                // A missing "status", "notes", "e_code" or "e_desc" throws
                                // JSONException, which is only printed below.
                                String status = responseObject.getString("status");
                                Log.d(TAG, "status:" + status.toString());
                                if (status.equals("success")) {
                                    JSONArray notes = responseObject.getJSONArray("notes");
                                    Log.d(TAG, "success: " + notes.length());
                                    // Fresh empty lists are handed over together with the notes
                                    // array.
                                    ArrayList<String> noteIds = new ArrayList<String>();
                                    ArrayList<Notes> listItems = new ArrayList<Notes>();
                                    HelperNotifications helperNotifications = new HelperNotifications(
                                            getApplicationContext());
                                    helperNotifications.handleReceivedNotifications(notes, listItems, noteIds);
                                } else if (status.equals("fail")) {
                                    String code = responseObject.getString("e_code");
                                    String desc = responseObject.getString("e_desc");

                                    // Fail codes other than "0" and "3" are ignored silently.
                                    if (code.equals("0")) {
                                        Toast.makeText(getApplicationContext(), desc.toString(), Toast.LENGTH_LONG).show();

                                    } else if (code.equals("3")) {
                                        Toast.makeText(getApplicationContext(), desc.toString(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            } catch (JSONException j) {
                                j.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }

                    }
                });

    }

    private void sendRegistrationToServer(String token) {
    }

}
