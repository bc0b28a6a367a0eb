/*
 * Registration screen that validates five inputs as they change, then posts them with a device
 * token and an MD5 signature to the server's /register endpoint. onCreate loads the saved
 * language, styles the toolbar, fetches the token, optionally prefills name and email from
 * Facebook extras and attaches one TextWatcher per field. A register tap goes through only when
 * every field is non-empty and none carries an error. callServiceRegiste then builds the hash and
 * sends the request. A success reply saves the user's details to the userInformation preferences
 * and replaces the task with Dashboard; failures surface as toasts.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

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

import com.brivalix.grabacab.userapp.grabcab.Dashboard;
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

public class Register extends AppCompatActivity {

    EditText editName,editPassword,editPasswordComfirm,editEmail,editPhoneNumber;
    Button btnRegister;
    String hashParameterRegister;
    /**
     * Sent as register_social_media: "0" for a plain signup, switched to "1" in callServiceRegiste
     * for Facebook signups.
     */
    String register_social_media="0";
    /**
     * Social network name that is both sent and hashed; it stays empty unless the Facebook path
     * sets it to "facebook".
     */
    String social_media="";
    String dev_type="AND";
    String tokenDevise;
    SharedPreferences sharedPreferences;
    LoaderManager loaderManager;
    private String serverUrl;
    //language class
    private ChangeLanguge changeLanguge;
    //registerWithFaceBook
    private String nameFromFaceBook;
    private String emailFromFaceBook;
    /**
     * Flag from the launching intent; any value other than "0" sends the request as a Facebook
     * signup.
     */
    private String registerWithFaceBook="0";
    /**
     * Language code read from the language preferences; "en" also selects the back icon, and any
     * other value selects the forward icon.
     */
    private String lan="en";
    private SharedPreferences sharedPreferencesLan;
    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity in the shared static slot whenever it returns to the foreground.
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferencesLan=getSharedPreferences("language",MODE_PRIVATE);
        lan=sharedPreferencesLan.getString("lan","en");
        // Runs before setContentView, so any locale it applies is in place when the layout
        // inflates.
        changeLanguge.changeLan(getApplicationContext(),lan);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = findViewById(R.id.register_toolbar);
        setSupportActionBar(toolbar);
        // Wrapping the title in small tags renders it at a reduced size in the toolbar.
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+getString(R.string.register_title)+"</small>"));
        //Back or Cancel or like this button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        if (lan.equals("en")){
            Drawable myIcon = getResources().getDrawable(R.drawable.back_button_image);
            // SRC_ATOP paints the colour only where the icon is opaque, keeping its shape while
            // recolouring it.
            myIcon.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(myIcon);
        }else {
            Drawable myIcon = getResources().getDrawable(R.drawable.ic_arrow_forward );
            myIcon.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(myIcon);
        }
        MyToken myToken=new MyToken(Register.this);
        // The token is reused in the hash, the request body and the saved preferences, so it is
        // fetched once here.
        tokenDevise=myToken.getToken();

        sharedPreferences=getSharedPreferences("userInformation", MODE_PRIVATE);

        serverUrl=getResources().getString(R.string.server_url);

        editName=findViewById(R.id.name);
        editPassword=findViewById(R.id.password);
        editPasswordComfirm=findViewById(R.id.passwordComfirm);
        editEmail=findViewById(R.id.email);
        editPhoneNumber=findViewById(R.id.phoneNumber);
        btnRegister=findViewById(R.id.register);
        //We need Received data from FaceBook
        String loginWithFacebook=getIntent().getStringExtra("loginWithFacebook");
        // Prefill happens only when the extra equals loginWithFacebook; otherwise
        // registerWithFaceBook keeps "0".
        if (loginWithFacebook != null){
            if (loginWithFacebook.equals("loginWithFacebook"))
            {
                nameFromFaceBook=getIntent().getStringExtra("nameFromFaceBook");
                emailFromFaceBook=getIntent().getStringExtra("emailFromFaceBook");
                registerWithFaceBook=getIntent().getStringExtra("registerWithFaceBook");

                // These setText calls run before any watcher is attached, so the prefilled name
                // and email are not checked and carry no error unless edited later.
                editName.setText(nameFromFaceBook);
                editEmail.setText(emailFromFaceBook);
            }
        }



        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String name=String.valueOf(editName.getText());
                // Accepts 3 to 64 characters; for example "Al" gets the error and "Alan" does not.
                if(name == null || name.length()<3 || name.length()>64)
                {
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

                String email=String.valueOf(editEmail.getText());
                if(email == null || !email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$"))
                {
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
                String password=String.valueOf(editPassword.getText());
                // Requires a digit, an uppercase letter, a lowercase letter and 6 to 20
                // characters: Abc123 passes, abc123 lacks a capital and Ab1 is too short.
                if(password == null || !password.matches(".*[0-9].*") || !password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*") || password.length()< 6  || password.length()> 20)
                {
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
                String passwordComfirm=String.valueOf(editPasswordComfirm.getText());
                // Compared against the password field only when this field changes; editing the
                // password afterwards does not re-run this check.
                if(!passwordComfirm.equals(editPassword.getText().toString()) || passwordComfirm == null)
                {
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
                String phoneNumber=String.valueOf(editPhoneNumber.getText());
                // Accepts 8 to 20 characters containing no space, with no check on digits, so
                // 12345678 passes and "1234 567" fails.
                if(phoneNumber == null || phoneNumber.length()<8 || phoneNumber.length()>20 || phoneNumber.contains(" "))
                {
                    editPhoneNumber.setError("Phone must minimum 8 characters and maximum 20 characters, not empty and without space");

                }
            }

        });


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty fields are tested first because a watcher only runs after an edit, so an
                // untouched empty field has no error to block the second check.
                if(editName.getText().toString().equals("") ||editEmail.getText().toString().equals("") || editPassword.getText().toString().equals("")
                        || editPasswordComfirm.getText().toString().equals("") || editPhoneNumber.getText().toString().equals("")){
                    Toast.makeText(Register.this, R.string.please_enter_all_required_fileds, Toast.LENGTH_SHORT).show();
                }else {
                    // Any error still attached by a watcher blocks the request.
                    if(editName.getError() == null && editPassword.getError() == null && editPasswordComfirm.getError() == null  && editEmail.getError() == null && editPhoneNumber.getError() == null)
                    {
                        callServiceRegiste();
                    }else
                    {

                        Toast.makeText(getApplicationContext(),R.string.Some_fields_contain_errors,Toast.LENGTH_LONG).show();
                    }
                }

            }


        });



    }

    public void callServiceRegiste()
    {
        // The loader shown here is dismissed in each handled branch of the callback below.
        loaderManager.showStartLoader(Register.this);



        String hashStringRegister=null;
        if (registerWithFaceBook.equals("0")){
            hashStringRegister=editName.getText().toString()+editPasswordComfirm.getText().toString()+editEmail.getText().toString()+editPhoneNumber.getText().toString()+register_social_media.toString()+social_media.toString()+dev_type.toString()+tokenDevise.toString()+"HASH_SALT_PLACEHOLDER";
        }else {
            social_media="facebook";
            register_social_media="1";

            hashStringRegister=editName.getText().toString()+editPasswordComfirm.getText().toString()+editEmail.getText().toString()+editPhoneNumber.getText().toString()+register_social_media.toString()+social_media.toString()+dev_type.toString()+tokenDevise.toString()+"HASH_SALT_PLACEHOLDER";


        }


        MD5EHash  md5eHash=new MD5EHash();
         // The MD5 digest is sent as hash; changing any hashed value or the concatenation order
         // changes it.
         hashParameterRegister=md5eHash.MD5(hashStringRegister);
        // Posts the form fields with a 15000 ms timeout and reads the reply as text. The password
        // value comes from the confirm field, which matches the password once validated.
        Ion.with(getApplicationContext())
                .load(serverUrl+"/register")
                .setTimeout(15000)
                .setBodyParameter("name",editName.getText().toString())
                .setBodyParameter("password",editPasswordComfirm.getText().toString())
                .setBodyParameter("email",editEmail.getText().toString())
                .setBodyParameter("phone",editPhoneNumber.getText().toString())
                .setBodyParameter("register_social_media",register_social_media)
                .setBodyParameter("social_media",social_media)
                .setBodyParameter("dev_type","AND")
                .setBodyParameter("token",tokenDevise.toString())
                .setBodyParameter("hash",hashParameterRegister.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String resuilt) {
                        // A null exception means a reply arrived; transport failures and timeouts
                        // go to the else branch with a connection error toast.
                        if(e==null) {
                            try {
                                // Dismissed before parsing, so the loader is gone whatever the
                                // JSON holds.
                                loaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER", resuilt.toString());
                                JSONObject json = new JSONObject(resuilt.toString());
                                String status = json.getString("status");
                                Log.i("STATus", status.toString());
                                // Status values other than success and fail leave the screen as it
                                // is, with no message.
                                if (status.equals("success")) {
                                    // Saves the token and the entered name, phone and email to
                                    // userInformation before leaving the screen.
                                    SharedPreferences.Editor edit=sharedPreferences.edit();
                                    edit.putString("tokenDevise",tokenDevise.toString());
                                    edit.putString("name",editName.getText().toString());
                                    edit.putString("phone",editPhoneNumber.getText().toString());
                                    edit.putString("email",editEmail.getText().toString());
                                    edit.commit();
                                    Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
                                    Intent i=new Intent(getApplicationContext(),Dashboard.class);
                                    // finishAffinity closes this activity and those below it in
                                    // the task with the same affinity, so Back from Dashboard does
                                    // not return to registration.
                                    finishAffinity();
                                    startActivity(i);


                                } else if (status.equals("fail")) {
                                    String e_code = json.getString("e_code");
                                    String e_desc = json.getString("e_desc");
                                    // Codes 1, -1 and 3 all show the server's e_desc; any other
                                    // code shows nothing.
                                    if (e_code.equals("1")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("-1")) {


                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("3")) {


                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (JSONException jsonException) {
                                // A malformed reply only dismisses the loader and prints the
                                // trace, with no message to the user.
                                loaderManager.dismissStartLoader();
                                jsonException.printStackTrace();
                            }


                        }else {
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }



}
