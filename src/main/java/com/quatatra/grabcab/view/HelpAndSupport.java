/*
 * Lets a signed-in user send a written problem report to the server's claim endpoint and reacts to
 * the server's JSON reply. onCreate applies the saved language, builds the toolbar, reads the
 * device token once and wires the send button. A click checks the message length and then calls
 * callServiceConnectUs, which shows the loader, hashes the message with the token and posts all
 * three values. The asynchronous callback dismisses the loader on every path, then either clears
 * the task and opens Dashboard on success or shows a toast.
 */
package com.quatatra.grabcab.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatatra.grabcab.Dashboard;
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

public class HelpAndSupport extends AppCompatActivity {

    /**
     * Starts as "en" and is replaced in onCreate by the "lan" entry of the "language" preferences,
     * which also defaults to "en".
     */
    private String lan = "en";
    private SharedPreferences sharedPreferencesLan;
    Button btnContectUs;
    EditText problemUser;
    LoaderManager loaderManager;
    String hashParameterConnectUs;
    String tokenDevise;
    private String serverUrl;
    private ChangeLanguge changeLanguge;

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every return to the foreground, not only on creation, so
        // AppSettings.currentActivity follows whichever screen is visible.
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        // Runs before setContentView, so whatever it changes is already in place when the layout
        // and its strings are loaded.
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_help_and_support);
        Toolbar toolbar = findViewById(R.id.help_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.help_title) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Only "en" gets back_button_image; every other language value gets ic_arrow_forward, and
        // both are tinted colorPrimaryDark.
        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }


        /*
         * device token sent with the request
         * */
        MyToken myToken = new MyToken(this);
        // Read once here and reused by every send from this screen, both as a body field and
        // inside the hash.
        this.tokenDevise = myToken.getToken();
        problemUser = findViewById(R.id.problemUser);
        btnContectUs = findViewById(R.id.btnContectUs);
        serverUrl = getResources().getString(R.string.server_url);
        btnContectUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Messages shorter than 10 characters are rejected before any network call; for
                // example "help me" (7 characters) only shows a toast. Spaces count toward the
                // length.
                if (problemUser.getText().toString().length() < 10) {
                    Toast.makeText(getApplicationContext(), R.string.the_message_is_too_short, Toast.LENGTH_LONG).show();
                } else {
                    callServiceConnectUs();
                }
            }
        });

    }


    public void callServiceConnectUs() {
        // Shown before the request starts; each branch of the callback below dismisses it, so a
        // new exit path must dismiss it too.
        loaderManager.showStartLoader(this);
        String problem = String.valueOf(problemUser.getText().toString());
        // The hash input is the message, then the token, then a fixed suffix, joined with no
        // separators. The same message and token are sent in the body, so the hash stays tied to
        // them.
        String data = problem.toString() + tokenDevise.toString() + "HASH_SALT_PLACEHOLDER";
        MD5EHash md5EHash = new MD5EHash();
        hashParameterConnectUs = md5EHash.MD5(data);
        // Posts form fields mess, token and hash to serverUrl + "/claim". It gives up after 15000
        // ms and decodes the reply with the platform default charset.
        Ion.with(getApplicationContext())
                .load(serverUrl + "/claim")
                .setTimeout(15000).
                setBodyParameter("mess", problem.toString())
                .setBodyParameter("token", tokenDevise.toString())
                .setBodyParameter("hash", hashParameterConnectUs.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // A non-null exception means no usable reply, such as a timeout or a
                        // network failure, and leads to the generic connection-error toast in the
                        // else branch.
                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER", result.toString());
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String status = jsonObject.getString("status");
                                Log.i("STATus", status.toString());
                                // On success the raw status text itself is toasted. finishAffinity
                                // then closes this task's activities, so Dashboard starts as the
                                // only screen.
                                if (status.equals("success")) {
                                    Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_LONG).show();

                                    Intent i = new Intent(getApplicationContext(), Dashboard.class);
                                    finishAffinity();
                                    startActivity(i);

                                } else if (status.equals("fail")) {
                                    String e_code = jsonObject.getString("e_code");
                                    String e_desc = jsonObject.getString("e_desc");
                                    Log.i("e_codeaaa", e_code.toString());
                                    Log.i("e_descaaa", e_desc.toString());

                                    // Only e_codes "1", "-1" and "3" show the server's e_desc. Any
                                    // other code, or a status that is neither "success" nor
                                    // "fail", just leaves the user on this screen with the loader
                                    // already gone.
                                    if (e_code.equals("1")) {

                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("-1")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("3")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    }


                                }


                            } catch (JSONException e1) {
                                // Reached when the reply is not JSON or lacks status, e_code or
                                // e_desc; it is reported the same way as a network failure.
                                loaderManager.dismissStartLoader();
                                e1.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
