/*
 * Displays the static activity_confidentiality layout and, each time it resumes, records itself in
 * AppSettings.currentActivity so shared code can reach the screen currently in front.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;

public class confidentiality extends AppCompatActivity {
    @Override
    protected void onResume(){
        super.onResume();
        AppSettings.currentActivity = this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confidentiality);
    }

}
