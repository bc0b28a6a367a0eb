/*
 * Shows the fixed activity_confidentiality layout and, on each resume, records itself in
 * AppSettings.currentActivity as the screen in front.
 */
package com.quatatra.grabcab.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;

public class confidentiality extends AppCompatActivity {
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = confidentiality.this;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confidentiality);
    }
}
