/*
 * Asks the server to start a password reset for this device. onCreate applies the saved language,
 * builds the toolbar, reads the device token through MyToken and the server base URL from
 * resources, and wires the button to callServiceForgetPassword. That method shows a loader, hashes
 * the token plus a fixed suffix with MD5, and sends the token and hash as body parameters to
 * serverUrl + "/forget" with a 15-second timeout. The Ion callback dismisses the loader on each
 * path. It then parses the JSON reply and shows one of three toasts: check your email, the
 * server's error text for codes 0 and 3, or a connection error.
 */
package com.quatatra.grabcab.view;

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

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends AppCompatActivity {

    Button forgetPasswordBtn;
    private String serverUrl;
    String tokenDevise;
    String hashParameterForgetPassword;
    LoaderManager loaderManager;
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
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_forget_password);

        // The toolbar setup and the language-dependent arrow choice follow the same steps as the
        // other screens: only "en" gets the back arrow.
        Toolbar toolbar = findViewById(R.id.forget_password_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.forget_password_title) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        if(lan.equals("en")){
            Drawable backButton = getResources().getDrawable(R.drawable.back_button_image);
            backButton.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backButton);
        }
        else {
            Drawable nextButton = getResources().getDrawable(R.drawable.ic_arrow_forward);
            nextButton.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(nextButton);
        }

        //Get the device token to send to server.
        MyToken myToken = new MyToken(ForgetPassword.this);
        // The token is read once here, and every button press reuses it.
        tokenDevise = myToken.getToken();

        // Base URL from the server_url string resource; callServiceForgetPassword appends
        // "/forget" to it.
        serverUrl = this.getResources().getString(R.string.server_url);
        forgetPasswordBtn = findViewById(R.id.forgetPasswordBtn);
        forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceForgetPassword();
            }
        });
    }
    /**
     * Relies on onCreate having set tokenDevise and serverUrl. Each call sends a fresh request and
     * opens a new loader.
     */
    public void callServiceForgetPassword(){
        //Loader
        LoaderManager.showStartLoader(ForgetPassword.this);

        //************ this code for hash for forget your password
        String hashInputForgetPassword = tokenDevise.toString()+"HASH_SALT_PLACEHOLDER";
        // The hash input is the token with a fixed suffix appended. MD5EHash.MD5 turns it into the
        // value sent as the hash parameter.
        MD5EHash md5EHash = new MD5EHash();
        hashParameterForgetPassword = md5EHash.MD5(hashInputForgetPassword);
        // *************************************************
        Ion.with(getApplicationContext())
                .load(serverUrl + "/forget")
                .setTimeout(15000)
                .setBodyParameter("token", tokenDevise.toString())
                .setBodyParameter("hash", hashParameterForgetPassword.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String resultForgetPassword) {
                        // e is non-null on a network failure or when the 15000 ms timeout expires.
                        // In that case the loader is dismissed and a connection error is shown.
                        if(e == null){
                            try {
                                // The loader is dismissed first, so it closes whichever status the
                                // reply carries.
                                loaderManager.dismissStartLoader();
                                // print response as string;
                                Log.i("RECIVEJSONFROMSERVIER", resultForgetPassword.toString());
                                // Expects a reply such as {"status":"success"} or
                                // {"status":"fail","e_code":"3","e_desc":"..."}. A body that is
                                // not JSON, or that lacks status, throws JSONException.
                                JSONObject resultForgetPasswordObject = new JSONObject(resultForgetPassword.toString());
                                // get status data from response;
                                String status = resultForgetPasswordObject.getString("status");
                                Log.i("STATus", status.toString());
                                // Any status other than success or fail shows nothing once the
                                // loader has closed.
                                if(status.equals("success")) {
                                    // string reource folder
                                    Toast.makeText(ForgetPassword.this, R.string.please_check_your_email, Toast.LENGTH_SHORT).show();
                                }
                                else if (status.equals("fail")) {
                                    // get error codes from response;
                                    String eCode = resultForgetPasswordObject.getString("e_code");
                                    String eDesc = resultForgetPasswordObject.getString("e_desc");
                                    Log.i("e_codeaaa",eCode.toString());
                                    Log.i("e_descaaa",eDesc.toString());
                                    // Only codes "0" and "3" show e_desc to the user; any other
                                    // code is logged and nothing is shown. For example, e_code "3"
                                    // with e_desc "User not found" toasts that exact text.
                                    if(eCode.equals("0")){
                                        Toast.makeText(getApplicationContext(),eDesc.toString(),Toast.LENGTH_LONG).show();
                                    }
                                    else if (eCode.equals("3")){
                                        Toast.makeText(getApplicationContext(),eDesc.toString(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e1) {
                                // Also reached when status, e_code or e_desc is missing, because
                                // JSONObject.getString throws for absent keys.
                                loaderManager.dismissStartLoader();
                                e1.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }

                        }
                        else{
                            loaderManager.dismissStartLoader();
                            // string reource folder
                            Toast.makeText(getApplicationContext(), R.string.connection_error,Toast.LENGTH_LONG).show();
                        }

                    }
                });



    }

}
