/*
 * Runs the sign-up screen. onCreate applies the saved language and builds the toolbar. It then
 * reads the device token and an optional Facebook name and email from the intent, and attaches
 * text watchers that flag invalid fields as the user types. The register button calls
 * callServiceRegiste only when every field is filled and none still shows an error.
 * callServiceRegiste hashes the form values with the token and a fixed suffix and posts them to
 * the server's /register endpoint. On success it saves the profile in the "userInformation"
 * preferences and replaces the task with Dashboard; registerWithFaceBook decides which
 * social-media values are sent and hashed.
 */
package com.quatatra.grabcab.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

// todo update error message to string resource

public class Register extends AppCompatActivity {

    /**
     * These two start as the plain-registration values; callServiceRegiste overwrites them with
     * "1" and "facebook" on the Facebook path, and the same values go both into the hash and into
     * the request body.
     */
    String register_social_media = "0";
    String social_media = "";
    /**
     * The hash uses this field while the request body sends the literal "AND", so the two agree
     * only while this field keeps that value.
     */
    String dev_type = "AND";
    private String lan = "en";
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;

    /**
     * Publishes this activity through the static AppSettings.currentActivity each time it returns
     * to the foreground, so shared code reading that field sees the screen now shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity=this;
    }

    LoaderManager loaderManager;

    /**
     * "0" means a plain registration; onCreate replaces it with the intent's
     * "registerWithFaceBook" extra only when the intent marks a Facebook login.
     */
    private String registerWithFaceBook = "0";


    private String nameFromFaceBook;

    private String emailFromFaceBook;

    SharedPreferences sharedPreferences;

    /**
     * Read once in onCreate from MyToken; it is hashed and sent with the request, and on success
     * it is saved under "tokenDevise".
     */
    String tokenDevise;

    /**
     * Computed in callServiceRegiste just before the request and sent as the "hash" parameter.
     */
    String hashParameterRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView so the inflated layout and strings use it;
        // "en" is assumed when nothing was saved.
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");//en is default language

        changeLanguge.changeLan(getApplicationContext(), lan);

        setContentView(R.layout.activity_register);
        Toolbar mToolbar = findViewById(R.id.register_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.register_title) + "</small>"));
        //  Home button allows returning to the parent activity
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Any saved language other than "en" gets the forward arrow instead of the back arrow;
        // both are tinted with colorPrimaryDark.
        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // define class and get refrance  to it so u can use function and var in it
        MyToken myToken = new MyToken(Register.this);

        // call function of class to return token
        tokenDevise = myToken.getToken();

        // Same preferences file that the success callback writes the profile into.
        sharedPreferences = getSharedPreferences("userInformation", Context.MODE_PRIVATE);

        // Base address that callServiceRegiste prefixes to "/register".
        serverUrl = getResources().getString(R.string.server_url);
        editName = findViewById(R.id.name);
        editPassword = findViewById(R.id.password);
        editPasswordComfirm = findViewById(R.id.passwordComfirm);
        editEmail = findViewById(R.id.email);
        editPhoneNumber = findViewById(R.id.phoneNumber);
        btnRegister = findViewById(R.id.register);

        //isRegisterWithFaceBook
        Intent intent = getIntent();
        // Only an intent whose "loginWithFacebook" extra equals that exact string prefills name
        // and email; any other intent leaves the fields empty and registerWithFaceBook at "0".
        String loginWithFacebookKeyIntent = intent.getStringExtra("loginWithFacebook");
        if (loginWithFacebookKeyIntent != null) {
            if (loginWithFacebookKeyIntent.equals("loginWithFacebook")) {
                nameFromFaceBook = getIntent().getStringExtra("nameFromFaceBook");
                emailFromFaceBook = getIntent().getStringExtra("emailFromFaceBook");
                registerWithFaceBook = getIntent().getStringExtra("registerWithFaceBook");
                editName.setText(nameFromFaceBook);
                editEmail.setText(emailFromFaceBook);
            }
        }


        // The watchers only set errors and never clear them; the platform drops an EditText error
        // when the user edits its text, and the register button treats any error still shown as
        // invalid input.
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name = String.valueOf(editName.getText());

                // Accepts 3 to 64 characters, so "Al" (2) is flagged and "Ali" passes.
                if (name == null || name.length() < 3 || name.length() > 64) {
                    editName.setError("Username must minimum 3 characters and maximum 8 characters and not empty");
                }
            }
        });

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailText = String.valueOf(editEmail.getText());
                String emailPattern = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$";
                if (!emailText.matches(emailPattern) || emailText == null) {
                    editEmail.setError(getString(R.string.email_must_be_example));
                }
            }
        });

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pass = String.valueOf(editPassword.getText());
                // Needs a digit, an uppercase letter, a lowercase letter and 6 to 20 characters:
                // "abc123" is flagged for lacking a capital, and "Abc123" passes.
                if (!pass.matches(".*[0-9].*") || !pass.matches(".*[A-Z].*") || !pass.matches(".*[a-z].*")
                        || pass.length() < 6 || pass.length() > 20 || pass == null) {
                    editPassword.setError(getString(R.string.Password_must_contains_numbers_and_small_and_capital_letters_and_longer_than_6_characters));
                }
            }
        });

        editPasswordComfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordComfirm = String.valueOf(editPasswordComfirm.getText());
                // Compared with the password field's text at the moment the confirm field changes.
                if (!passwordComfirm.equals(editPassword.getText().toString()) || passwordComfirm == null) {
                    editPasswordComfirm.setError(getString(R.string.Password_and_confirm_password_do_not_match));
                }
            }
        });

        editPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = String.valueOf(editPhoneNumber.getText());
                // Needs 8 to 20 characters with no space and checks no other characters, so
                // "12345678" passes and "1234 5678" is flagged.
                if (phoneNumber == null || phoneNumber.length() < 8 || phoneNumber.length() > 20
                        || phoneNumber.contains(" ")) {
                    editPhoneNumber.setError("Phone must minimum 8 characters and maximum 20 characters, not empty and without space");
                }
            }
        });


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Empty fields are checked first because a field the user never touched has had no
                // watcher run, so it carries no error yet.
                if (editName.getText().toString().equals("") || editEmail.getText().toString().equals("") || editPassword.getText().toString().equals("") || editPasswordComfirm.getText().toString().equals("") || editPhoneNumber.getText().toString().equals("")) {
                    Toast.makeText(Register.this, R.string.please_enter_all_required_fileds, Toast.LENGTH_SHORT).show();
                } else {
                    // Any error still shown blocks the request, even when all fields are filled.
                    if (editName.getError() != null || editPassword.getError() != null || editPasswordComfirm.getError() != null || editEmail.getError() != null || editPhoneNumber.getError() != null) {
                        Toast.makeText(getApplicationContext(), R.string.Some_fields_contain_errors, Toast.LENGTH_LONG).show();
                    } else {
                        // call servire
                        callServiceRegiste();
                    }
                }

            }
        });


    }


    /**
     * Shows the loader, computes the hash, and sends the request; every path of the callback
     * dismisses the loader again.
     */
    public void callServiceRegiste() {
        LoaderManager.showStartLoader(Register.this);

        // Both branches join name, confirm password, email, phone, register_social_media,
        // social_media, dev_type, token and a fixed suffix in that order and hash the result with
        // MD5EHash.MD5. The Facebook branch sets the two social-media fields first so that the
        // hash covers the values sent in the body.
        if (registerWithFaceBook.equals("0")) {
            String strHashCat = editName.getText().toString() + editPasswordComfirm.getText().toString() + editEmail.getText().toString() + editPhoneNumber.getText().toString() + register_social_media.toString() + social_media.toString() + dev_type.toString() + tokenDevise.toString() + "DlWo27";
            MD5EHash md5EHash = new MD5EHash();
            hashParameterRegister = md5EHash.MD5(strHashCat);


        } else {
            social_media = "facebook";
            register_social_media = "1";
            String strHashCat = editName.getText().toString() + editPasswordComfirm.getText().toString() + editEmail.getText().toString() + editPhoneNumber.getText().toString() + register_social_media.toString() + social_media.toString() + dev_type.toString() + tokenDevise.toString() + "DlWo27";
            MD5EHash md5EHash = new MD5EHash();
            hashParameterRegister = md5EHash.MD5(strHashCat);
        }


        // Form-encoded POST with a 15-second timeout; the "password" parameter is read from the
        // confirm field, matching what was hashed.
        Ion.with(getApplicationContext())
                .load(serverUrl + "/register")
                .setTimeout(15000)
                .setBodyParameter("name", editName.getText().toString())
                .setBodyParameter("password", editPasswordComfirm.getText().toString())
                .setBodyParameter("email", editEmail.getText().toString())
                .setBodyParameter("phone", editPhoneNumber.getText().toString())
                .setBodyParameter("register_social_media", register_social_media)
                .setBodyParameter("social_media", social_media)
                .setBodyParameter("dev_type", "AND")
                .setBodyParameter("token", tokenDevise.toString())
                .setBodyParameter("hash",hashParameterRegister.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new com.koushikdutta.async.future.FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception means the request itself failed, for example on
                        // timeout or no connection, and only then is the connection_error toast
                        // shown.
                        if (e == null) {
                            // the server did something, inspect the status codes, headers here
                            try {
                                // The loader is dismissed before parsing so it closes both on
                                // success and when the JSON cannot be read.
                                LoaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER",result.toString());
                                JSONObject jsonObjectRegister = new JSONObject(result.toString());
                                String status = jsonObjectRegister.getString("status");
                                Log.i("STATus",status.toString());

                                // Expects a JSON object with "status"; only "success" and "fail"
                                // are handled, and any other value just closes the loader.
                                if (status.equals("success")) {

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("tokenDevise", tokenDevise.toString());
                                    editor.putString("name", editName.getText().toString());
                                    editor.putString("phone", editPhoneNumber.getText().toString());
                                    editor.putString("email", editEmail.getText().toString());
                                    // commit writes synchronously, so the profile is stored before
                                    // Dashboard starts.
                                    editor.commit();

                                    Toast.makeText(getApplicationContext(),R.string.success,Toast.LENGTH_LONG).show();
                                    // go to Dashboard
                                    Intent intent = new Intent(getApplicationContext(), Dashboard.class);

                                    // finishAffinity closes this activity and those below it in
                                    // the task, so Back from Dashboard does not return to the
                                    // sign-up flow.
                                    finishAffinity();
                                    startActivity(intent);
                                } else if (status.equals("fail")) {
                                    String eCode = jsonObjectRegister.getString("e_code");
                                    String eDesc = jsonObjectRegister.getString("e_desc");
                                    // Only codes "1", "-1" and "3" show e_desc; other codes leave
                                    // the user without a message. A reply missing e_code or e_desc
                                    // throws and lands in the catch below.
                                    if (eCode.equals("1")) {
                                        Toast.makeText(getApplicationContext(), eDesc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (eCode.equals("-1")) {
                                        Toast.makeText(getApplicationContext(), eDesc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (eCode.equals("3")) {
                                        Toast.makeText(getApplicationContext(), eDesc.toString(), Toast.LENGTH_LONG).show();
                                    }

                                }

                            } catch (JSONException jsonException) {
                                // Reached for a reply that is not JSON or lacks a read key; the
                                // loader closes but no message is shown.
                                LoaderManager.dismissStartLoader();
                                jsonException.printStackTrace();
                            }

                        } else {
                            LoaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(),R.string.connection_error,Toast.LENGTH_LONG).show();
                        }
                    }
                });


    }

    /**
     * These views and the URL are assigned in onCreate before any listener or callServiceRegiste
     * can read them.
     */
    private String serverUrl;
    EditText editName, editPassword, editPasswordComfirm, editEmail, editPhoneNumber;
    Button btnRegister;

}
