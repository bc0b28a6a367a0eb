/*
 * Asks the server to start a password reset for this device. onCreate applies the stored language
 * and sets up the toolbar. It also reads the device token once through MyToken and the base URL
 * from the server_url string, then wires the button to callServiceForgetPassword. That method
 * shows a loader, hashes the token with MD5 and posts both to the /forget endpoint with Ion. The
 * asynchronous callback dismisses the loader on every branch and shows a toast for the outcome.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {

    Button forgetPasswordBtn;
    LoaderManager loaderManager;
    private String serverUrl;
    String tokenDevise;
    String hashParameterForgetPassword;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    private ChangeLanguge changeLanguge;

    /**
     * Records this activity in the static AppSettings.currentActivity on every return to the
     * foreground.
     */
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
        setContentView(R.layout.activity_forget_password);

        Toolbar toolbar = findViewById(R.id.forget_password_toolbar);
        setSupportActionBar(toolbar);
        String text =getString(R.string.forget_password_title);
        String sml = "<small>";
        String close_sml = "</small>";
        getSupportActionBar().setTitle(Html.fromHtml(sml + text + close_sml));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // "en" gets back_button_image and every other language gets ic_arrow_forward. Both are
        // tinted colorPrimaryDark with SRC_ATOP.
        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // The token is read before the click listener is attached, so tokenDevise is already set
        // whenever callServiceForgetPassword runs.
        MyToken myToken=new MyToken(this);
        tokenDevise=myToken.getToken();

        serverUrl = this.getResources().getString(R.string.server_url);
        forgetPasswordBtn =findViewById(R.id.forgetPasswordBtn);
        forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callServiceForgetPassword();
            }
        });
    }

    public void callServiceForgetPassword(){
        // The loader is shown before the request starts, and every branch of the callback
        // dismisses it.
        loaderManager.showStartLoader(this);
        // request hash: MD5 of the device token plus a shared salt
        String tokenString=tokenDevise.toString()+ "YOUR_HASH_SALT";
        MD5EHash md5EHash = new MD5EHash();
        // The hash is kept in the field and sent as the "hash" body parameter next to the raw
        // token.
        hashParameterForgetPassword = md5EHash.MD5(tokenString);
        // Ion posts both values as form body parameters to serverUrl + "/forget". A request with
        // no response within 15000 ms (15 s) completes with an exception, and the reply is decoded
        // with the platform default charset.
        Ion.with(getApplicationContext()).load(serverUrl + "/forget").setTimeout(15000)
                .setBodyParameter("token", tokenDevise.toString())
                .setBodyParameter("hash", hashParameterForgetPassword.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {
                        // A non-null exception means the request itself failed, for example a
                        // network error or the timeout, and leads to the connection-error toast.
                        // Only a completed request reaches JSON parsing.
                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER", s.toString());
                                // The reply must be a JSON object with a "status" string. A
                                // non-JSON body or a missing key throws JSONException, which is
                                // only logged and shows nothing to the user.
                                JSONObject jsonObject = new JSONObject(s.toString());
                                String status = jsonObject.getString("status");
                                Log.i("STATus", status.toString());
                                if (status.equals("success")) {
                                    Toast.makeText(ForgetPassword.this, R.string.please_check_your_email, Toast.LENGTH_SHORT).show();
                                } else if (status.equals("fail")) {
                                    String e_code = jsonObject.getString("e_code");
                                    String e_desc = jsonObject.getString("e_desc");

                                    Log.i("e_codeaaa", e_code.toString());
                                    Log.i("e_descaaa", e_desc.toString());
                                    if (e_code.equals("0")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("3")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (JSONException e1) {
                                loaderManager.dismissStartLoader();
                                e1.printStackTrace();
                            }
                        } else {
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

}
