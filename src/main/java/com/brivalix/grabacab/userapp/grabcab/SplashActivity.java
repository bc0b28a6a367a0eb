/*
 * Splash screen that waits two seconds, then opens the Dashboard if a tokenDevise is stored in
 * userInformation, or the Login screen otherwise. The login state is read once in onCreate, so the
 * choice after the delay reflects the preferences as they were at start.
 */
package com.brivalix.grabacab.userapp.grabcab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.brivalix.grabacab.userapp.grabcab.view.Login;

public class SplashActivity extends AppCompatActivity {
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private boolean logged = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences sharedPreferences = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("tokenDevise", null);
        if (token == null) {
            logged = false;
        } else {
            logged = true;
        }

        // The MyToken instance is constructed and not kept.
        new MyToken(this);

        // Each branch finishes the splash after starting the next screen, so Back does not return
        // to it; the Dashboard intent also carries from_login set to true.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run()
            {
                if(!logged)
                {
                    Intent intent=new Intent(SplashActivity.this,Login.class);
                    startActivity(intent);
                    finish();

                }else {
                    Intent intent = new Intent(SplashActivity.this, Dashboard.class);
                    intent.putExtra("from_login", true);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.rotate, R.anim.rotate);
                }

            }

        }, SPLASH_DISPLAY_LENGTH);



    }






}
