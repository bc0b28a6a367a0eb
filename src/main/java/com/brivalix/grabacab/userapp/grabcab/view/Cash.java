/*
 * Shows the cash payment screen, a static layout with no input handling. onCreate reads the stored
 * language code from the "language" preferences, using "en" by default, and passes it to
 * ChangeLanguge before inflating activity_cash. onResume records this activity in
 * AppSettings.currentActivity each time it comes to the foreground.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;

public class Cash extends AppCompatActivity {

    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    private ChangeLanguge changeLanguge;

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity= this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(),lan);
        setContentView(R.layout.activity_cash);


    }
}
