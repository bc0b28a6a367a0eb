/*
 * Shows the cash payment screen. It applies the saved language (default "en") before inflating its
 * layout, and it registers itself in AppSettings.currentActivity each time it resumes.
 */
package com.quatatra.grabcab.view;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;

public class Cash extends AppCompatActivity {
    private  String lan = "en";
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        // Runs before setContentView, so any locale change is in place when the layout inflates.
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_cash);

    }
}
