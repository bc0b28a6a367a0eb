/*
 * Holds the Firebase instance-ID token, starting from the copy saved in the "MyToken" preferences
 * under "token_string" and replacing it when Firebase returns the current one. The success
 * listener is tied to the given activity, so it is removed when that activity stops. getToken
 * called right after construction returns the saved value, or "" if none is saved.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class MyToken  {

    String token="";
    Activity act;
    public MyToken(Activity _act){
        act=_act;
        //read from sharedpreferences
        token=act.getSharedPreferences("MyToken",Context.MODE_PRIVATE).getString("token_string","");
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(act, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                saveToken(newToken);
                Log.d("FCM_TOKEN","token saved");
            }
        });
    }
    public void saveToken(String tok){
        SharedPreferences.Editor spe=act.getSharedPreferences("MyToken",Context.MODE_PRIVATE).edit();
        spe.putString("token_string",tok);
        // commit writes synchronously before the in-memory field is updated.
        spe.commit();
        token=tok;
    }
    public String getToken(){
        return token;
    }
}
