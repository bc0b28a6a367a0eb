/*
 * A splash screen that waits two seconds and then opens Login or Dashboard, depending on whether a
 * "tokenDevise" value is stored in the "userInformation" preferences. That is the key a successful
 * email login writes. Destroying the activity before the delay ends cancels the pending switch.
 */
package com.quatatra.grabcab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.quatatra.grabcab.Utils.MyToken;
import com.quatatra.grabcab.view.Login;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the next screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    /**
     * Decided once in onCreate, so a token saved during the wait does not change the target.
     */
    private boolean logged = false;
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        /*
         * Showing splash screen with a timer before moving on.
         */


        String token = getSharedPreferences("userInformation", MODE_PRIVATE).getString("tokenDevise", null);

        if (token == null) {
            logged = false;
        } else {
            logged = true;
        }


        // The instance is not kept, so only its constructor has any effect here.
        new MyToken(this);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over

                if (!logged) {
                    Intent mainIntent = new Intent(SplashActivity.this, Login.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, Dashboard.class);
                    // Dashboard is told it was opened from this launch path.
                    mainIntent.putExtra("from_login", true);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                    overridePendingTransition(R.anim.rotate, R.anim.rotate);
                }

            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // left before the timer was over: open nothing
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
