/*
 * Keeps the Firebase instance-ID token cached in the "MyToken" preferences file under
 * "token_string". The constructor loads the cached value at once, then requests the current token
 * asynchronously and saves it when it arrives. As a result, getToken called straight after
 * construction returns the cached value, or "" before any save.
 */
package com.quatatra.grabcab.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MyToken {

    Activity act;
    String token = "";

    public MyToken(Activity act) {
        this.act = act;

        SharedPreferences pref = act.getSharedPreferences("MyToken", Context.MODE_PRIVATE);
        token = pref.getString("token_string", "");
        // Registering with the activity means the listener is removed when that activity stops, so
        // a late result may not be saved.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this.act, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        saveToken(token);
                    }
                });
    }

    /**
     * commit writes synchronously before the in-memory field is updated.
     */
    public void saveToken(String token) {
        SharedPreferences pref = this.act.getSharedPreferences("MyToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token_string", token);
        editor.commit();
        this.token = token;
    }

    public String getToken() {
        return token;
    }

}
