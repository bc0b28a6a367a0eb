/*
 * Receives Firebase Cloud Messaging messages and, for any message carrying data or a notification,
 * asks the server for pending notes. callServiceNotify takes the device token from MyToken and
 * posts it, with its MD5 hash, to the "/notify" path of the server_url resource. A successful
 * reply's notes array goes to HelperNotifications. Server failures with codes "0" or "3", and
 * network errors, are shown as long toasts.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.util.Log;
import android.widget.Toast;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.model.Notes;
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

    private static final String TAG="MyFCMMessagingService";
    private static String TOKEN="";
    String hashInputNotify;
    String hashParameterNotify;
    private String serverUrl;
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Only logs the event; the new token is not stored or sent from here.
        Log.e("NEW_TOKEN","new token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // The data payload is checked first, so a message with both kinds triggers one request,
        // and a message with neither triggers none.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            callServiceNotify();
        }else if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            callServiceNotify();
        }
    }

    public static  String getTOKEN(){
        return TOKEN;
    }

    public void callServiceNotify(){
        // MyToken returns the token already saved in its preferences. A fresh token from Firebase
        // arrives asynchronously and is not seen by this call, so on first use the token can be
        // "".
        String token=new MyToken(AppSettings.currentActivity).getToken();
        hashInputNotify = token.toString();
        // The server receives the token together with its MD5 hex digest from MD5EHash.
        hashParameterNotify = new MD5EHash().MD5(hashInputNotify);
        serverUrl = getResources().getString(R.string.server_url);
        Log.d(TAG,"calling service");
        // The request times out after 15000 ms; the callback then gets a non-null exception and
        // shows connection_error.
        Ion.with(getApplicationContext())
                .load(serverUrl+"/notify")
                .setTimeout(15000)
                .setBodyParameter("token", token.toString())
                .setBodyParameter("hash", hashParameterNotify.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d(TAG,"receiving result");
                        if (e == null) {
                            try {
                                Log.d(TAG,"res:"+result.toString());
                                JSONObject  jResul = new JSONObject(result.toString());
                                // The reply must be a JSON object with "status"; a missing key or
                                // invalid JSON throws JSONException, which is only printed.
                                String status=jResul.getString("status");
                                Log.d(TAG,"status:"+status.toString());
                                if(status.equals("success")){
                                    JSONArray jNotes = jResul.getJSONArray("notes");
                                    Log.d(TAG,"success: "+jNotes.length());
                                    ArrayList<String> noteIds=new ArrayList<String>();
                                    ArrayList<Notes> notifications=new ArrayList<Notes>();
                                    // Both lists start empty and are passed in alongside the notes
                                    // array.
                                    new HelperNotifications(getApplicationContext()).handleReceivedNotifications(jNotes,notifications,noteIds);
                                } else if(status.equals("fail")){
                                    String errCode = jResul.getString("e_code");
                                    String errDesc = jResul.getString("e_desc");
                                    // Only codes "0" and "3" show e_desc; any other fail code is
                                    // ignored silently.
                                    if(errCode.equals(("0"))){
                                        Toast.makeText(getApplicationContext(), errDesc.toString(), Toast.LENGTH_LONG).show();

                                    }else if(errCode.equals("3")){
                                        Toast.makeText(getApplicationContext(), errDesc.toString(), Toast.LENGTH_LONG).show();
                                    }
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

    private void sendRegistrationToServer(String token) {
    }
}
