/*
 * Shows the signed-in user's profile and lets them edit their name, phone and password. The name,
 * phone and email come from the "userInformation" preferences, and the photo is a Base64 string
 * from "ProfilePhoto". Each field starts read-only until its edit icon is tapped, and a
 * TextWatcher on each input sets an inline error whenever the text breaks its length or character
 * rule. The save button checks those errors and then calls callServiceEditProfile, which posts the
 * values with an MD5 hash to the server's /editProfile endpoint; on "success" it writes the name
 * and phone back to preferences and opens Dashboard. The language code is read from, and saved to,
 * the "language" preferences under "lan", and it also decides which back arrow the toolbar shows.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInformation extends AppCompatActivity {
    TextView changeLanguage;
    LinearLayout logotLinear;
    EditText usernameInfo;
   EditText phoneNumberInfo;
    EditText eamilUserInfo;
    ImageView imageViewUser;
    LoaderManager loaderManager;
    /**
     * Base64 text of the profile photo; an empty string means no photo is stored.
     */
    String image;
    /**
     * Reused for several preference files ("ProfilePhoto", "userInformation"), so it always refers
     * to whichever file was opened last.
     */
    SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferencesLan;
    /**
     * Normally holds a language code ("en" or "ar"); inside the spinner listener it briefly holds
     * the display label before being mapped to a code.
     */
    String lan;
    Spinner spinnerChangeLanguage;
    List<String> listLanguage;
    ChangeLanguge changeLanguge;
    Context contex;
    Button saveCanhge;

    ImageView editUsername;
    ImageView editPhoneNumber;
    ImageView editEmail;
    private SharedPreferences sharedPreferencesUser;

    ImageView editPassword;
    EditText oldPassword;
    EditText password;
    EditText passwordConfirmEd;
    private String serverUrl;
    String tokenDevise;
    /**
     * MD5 signature of the edit request, rebuilt on every call to callServiceEditProfile.
     */
    String hashParameterEditProfile;

    private String defaultLan="en";

    /**
     * The four values sent in the last edit request; the response callback reads name and phone
     * back from here to decide what to store locally.
     */
    String nameToServer="";
    String phoneToServer="";
    String oldPasswordToServer="";
    String newPasswordToServer="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both this local and sharedPreferencesLan point to the same "language" file; the local
        // one is captured by the spinner listener below and used to save the choice.
        SharedPreferences   sherdStatus = getSharedPreferences("language", Context.MODE_PRIVATE);
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been stored yet.
        lan = sharedPreferencesLan.getString("lan", "en");
        // Called before setContentView, so the layout is inflated after the language switch.
        changeLanguge.changeLan(getApplicationContext(),lan);
        setContentView(R.layout.activity_user_information);
        Toolbar toolbar = findViewById(R.id.user_information_toolbar);
        setSupportActionBar(toolbar);
        // The title is wrapped in <small> and rendered through Html.fromHtml to get smaller
        // toolbar text.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.user_information_title) + "</small>"));
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);

        // Only "en" gets the back-arrow drawable; any other stored code, such as "ar", gets the
        // forward arrow. Both are tinted colorPrimaryDark.
        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // The device token is read once here and sent with every edit request.
        tokenDevise = new MyToken(this).getToken();

        logotLinear  = findViewById(R.id.logotLinear);


        usernameInfo = findViewById(R.id.usernameInfo);
        phoneNumberInfo = findViewById(R.id.phoneNumberInfo);
        eamilUserInfo = findViewById(R.id.eamilUserInfo);

        editUsername = findViewById(R.id.editUsername);
        editPhoneNumber = findViewById(R.id.editPhoneNumber);

        editEmail= findViewById(R.id.editEmail);

        oldPassword = findViewById(R.id.oldPassword);
        password = findViewById(R.id.password);
        passwordConfirmEd = findViewById(R.id.passwordConfirmEd);

        editPassword = findViewById(R.id.editPassword);

        imageViewUser = findViewById(R.id.imageViewUser);
        saveCanhge = findViewById(R.id.saveCanhge);

        spinnerChangeLanguage = findViewById(R.id.spinnerChangeLanguage);
        changeLanguage = findViewById(R.id.changeLanguage);

        // Every field starts read-only. The edit icons enable their field one at a time and reveal
        // the save button; email has no enabling handler, so it stays read-only on this screen.
        usernameInfo.setEnabled(false);
        phoneNumberInfo.setEnabled(false);
        eamilUserInfo.setEnabled(false);
        editEmail.setEnabled(false);

        // Until editPassword is tapped, the old-password field is disabled and the new and confirm
        // fields take no space in the layout.
        oldPassword.setEnabled(false);
        password.setVisibility(View.GONE);
        passwordConfirmEd.setVisibility(View.GONE);

        saveCanhge.setVisibility(View.GONE);

        editUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameInfo.setEnabled(true);
                saveCanhge.setVisibility(View.VISIBLE);
            }
        });

        editPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberInfo.setEnabled(true);
                saveCanhge.setVisibility(View.VISIBLE);
            }
        });

        editPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPassword.setEnabled(true);
                password.setVisibility(View.VISIBLE);
                passwordConfirmEd.setVisibility(View.VISIBLE);
                saveCanhge.setVisibility(View.VISIBLE);
            }
        });


        // An empty string means no stored photo, so the default image is shown; otherwise the
        // Base64 text is decoded into a bitmap.
        sharedPreferences = getSharedPreferences("ProfilePhoto", Context.MODE_PRIVATE);
        image = sharedPreferences.getString("imagePreferance", "");
        if (image.equals("")) {
            imageViewUser.setImageResource(R.drawable.default_user);
        } else {
            imageViewUser.setImageBitmap(decodeBase64(image));
        }

        sharedPreferences = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("name", "");
        String phone = sharedPreferences.getString("phone", "");
        String email = sharedPreferences.getString("email", "");
        // The returned value is not kept; the token used for requests comes from MyToken above.
        sharedPreferences.getString("tokenDevise", "");

        usernameInfo.setText(name.toString());
        phoneNumberInfo.setText(phone.toString());
        eamilUserInfo.setText(email.toString());

        // Tapping the photo opens UpdateProfile; onResume reloads the photo when the user comes
        // back here.
        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UpdateProfile.class);
                startActivity(intent);
            }
        });

        logotLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears only the "userInformation" file, leaving the photo and language
                // preferences in place. It then opens Login, and finishAffinity closes this task's
                // activities so Back cannot return to the profile.
                sharedPreferences = getSharedPreferences("userInformation", MODE_PRIVATE);
               sharedPreferences.edit().clear().commit();
                startActivity(new Intent(getApplicationContext(), Login.class));
                finishAffinity();
            }
        });

        // The language spinner stays hidden until the changeLanguage label is tapped.
        spinnerChangeLanguage.setVisibility(View.GONE);
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerChangeLanguage.setVisibility(View.VISIBLE);
            }
        });
        listLanguage = new ArrayList<>();

        // List order matters: the listener maps the "English" label to "en" and every other entry
        // to "ar".
        listLanguage.add("English");
        listLanguage.add("عربي");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listLanguage);
        spinnerChangeLanguage.setAdapter(arrayAdapter);
        spinnerChangeLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label to a code and commits it under "lan", the key onCreate
                // reads. For example, "عربي" at position 1 is not "English", so "ar" is applied
                // and stored. This screen is not re-created here.
                lan = listLanguage.get(position);
                if (lan.equals("English")) {
                    lan = "en";
                    changeLanguge.changeLan(getApplicationContext(), lan);
                    SharedPreferences.Editor editor = sherdStatus.edit();
                    editor.putString("lan", lan);
                    editor.commit();
                } else {
                    lan = "ar";
                    changeLanguge.changeLan(getApplicationContext(), lan);
                    SharedPreferences.Editor editor = sherdStatus.edit();
                    editor.putString("lan", lan);
                    editor.commit();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // onTextChangeListeners
        usernameInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs after every edit. An error is only ever set here, never cleared,
                // by this watcher.
                String userNameNow = String.valueOf(usernameInfo.getText().toString());

                // Length must be 3 to 64 characters; for example, "Al" (2 characters) gets the
                // error.
                if (userNameNow == null || userNameNow.length() < 3 || userNameNow.length() > 64) {
                    usernameInfo.setError("Username must minimum 3 characters and maximum 8 characters and not empty");
                }

            }
        });

        //phone number
        phoneNumberInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumberNow = String.valueOf(phoneNumberInfo.getText().toString());

                // Length must be 8 to 20 characters with no space; for example, "555 1234" is
                // rejected because it contains a space.
                if (phoneNumberNow == null || phoneNumberNow.length() < 8 || phoneNumberNow.length() > 20 || phoneNumberNow.contains(" ")) {
                    phoneNumberInfo.setError("Phone must minimum 8 characters and maximum 20 characters, not empty and without space");
                }

            }
        });

        oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordTexts = String.valueOf(oldPassword.getText().toString());

                // String.matches must match the whole string, hence the surrounding ".*". The rule
                // needs at least one digit, one capital and one small letter, and a length of 6 to
                // 20; for example, "abc123" fails for lacking a capital.
                if (!passwordTexts.matches(".*[0-9].*") || !passwordTexts.matches(".*[A-Z].*") || !passwordTexts.matches(".*[a-z].*") || passwordTexts.length() < 6 || passwordTexts.length() > 20 || passwordTexts == null) {
                    oldPassword.setError(getString(R.string.Password_must_contains_numbers_and_small_and_capital_letters_and_longer_than_6_characters));

                }
            }
        });


        // password text Changed
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordTexts = String.valueOf(password.getText().toString());

                // Same rule as the old-password field, applied to the new password.
                if (!passwordTexts.matches(".*[0-9].*") || !passwordTexts.matches(".*[A-Z].*") || !passwordTexts.matches(".*[a-z].*") || passwordTexts.length() < 6 || passwordTexts.length() > 20 || passwordTexts == null) {
                    password.setError(getString(R.string.Password_must_contains_numbers_and_small_and_capital_letters_and_longer_than_6_characters));

                }
            }
        });

        //confirm password changed
        passwordConfirmEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String passwordTextConfirmpassword = String.valueOf(passwordConfirmEd.getText());
                String password2 = password.getText().toString();

                // The confirm text must equal the new password character for character; "Abc123"
                // against "abc123" is a mismatch.
                if (!passwordTextConfirmpassword.equals(password2) || passwordTextConfirmpassword == null) {
                    passwordConfirmEd.setError(getString(R.string.Password_and_confirm_password_do_not_match));
                }
            }
        });


        // click on save change
        saveCanhge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mismatch check comes first so it always shows on the confirm field.
                // Otherwise the request is sent only when username, phone and new password all
                // carry no error; oldPassword's error is not part of this check.
                if (!passwordConfirmEd.getText().toString().equals(password.getText().toString())) {
                    passwordConfirmEd.setError(getString(R.string.Password_and_confirm_password_do_not_match));
                } else if (usernameInfo.getError() == null && phoneNumberInfo.getError() == null && password.getError() == null) {
                    callServiceEditProfile();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.Some_fields_contain_errors, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Shows the loader, collects the current field text, signs it and posts it as form parameters;
     * every branch of the callback dismisses the loader. When the password fields were never
     * opened, the password values are sent as empty strings.
     */
    public void callServiceEditProfile(){

        //show dialog loading
        loaderManager.showStartLoader(UserInformation.this);
        serverUrl = getResources().getString(R.string.server_url);

        nameToServer = usernameInfo.getText().toString();
        phoneToServer = phoneNumberInfo.getText().toString();
        // getText().toString() returns a String, so both assignments run every time, copying
        // whatever text the fields hold.
        if (oldPassword.getText().toString() != null){ oldPasswordToServer = oldPassword.getText().toString();}
        if (passwordConfirmEd.getText().toString() != null) { newPasswordToServer = passwordConfirmEd.getText().toString();}
        //  hash MD5:
        String stringToHash = nameToServer.toString()+phoneToServer.toString()+oldPasswordToServer.toString()+newPasswordToServer.toString()+"DlWo27";
        MD5EHash MD5Hash = new MD5EHash();
        hashParameterEditProfile = MD5Hash.MD5(stringToHash);

        // Posts to server_url + "/editProfile" with a 15-second timeout and reads the body as text
        // in the platform default charset; the callback runs once the request ends or fails.
        Ion.with(getApplicationContext()).load(serverUrl + "/editProfile")
                .setTimeout(15000)
                .setBodyParameter("token", tokenDevise.toString())
                .setBodyParameter("name", nameToServer.toString())
                .setBodyParameter("phone", phoneToServer.toString())
                .setBodyParameter("oldpassword", oldPasswordToServer.toString())
                .setBodyParameter("newpassword", newPasswordToServer.toString())
                .setBodyParameter("hash", hashParameterEditProfile.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null exception means a response body arrived; it is parsed as JSON
                        // with a "status" field.
                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER", result.toString());
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String status = jsonObject.getString("status");
                                Log.i("STATus", status.toString());
                                // On success only non-empty name and phone are stored locally, and
                                // the password is not saved. This screen then finishes and
                                // Dashboard is opened.
                                if (status.equals("success")) {
                                    SharedPreferences.Editor prefsPrivateEditor = getSharedPreferences("userInformation", MODE_PRIVATE).edit();
                                    if(!nameToServer.equals("")) {
                                        prefsPrivateEditor.putString("name", nameToServer.toString());
                                    }
                                    if(!phoneToServer.equals("")){
                                        prefsPrivateEditor.putString("phone", phoneToServer.toString());
                                    }
                                    prefsPrivateEditor.commit();
                                    finish();
                                    startActivity(new Intent(getApplicationContext(),Dashboard.class));
                                    Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();

                                } else if (status.equals("fail")) {
                                    // For "fail", e_code and e_desc must both be present, or a
                                    // JSONException is raised. Codes "1", "-1" and "3" each show
                                    // e_desc; any other code, or a status other than "success" or
                                    // "fail", shows nothing beyond the dismissed loader.
                                    String errorCode = jsonObject.getString("e_code");
                                    String errorDesc = jsonObject.getString("e_desc");
                                    if (errorCode.equals("1")) {

                                        Toast.makeText(getApplicationContext(), errorDesc.toString(), Toast.LENGTH_LONG).show();

                                    } else if (errorCode.equals("-1")) {

                                        Toast.makeText(getApplicationContext(), errorDesc.toString(), Toast.LENGTH_LONG).show();

                                    } else if (errorCode.equals("3")) {

                                        Toast.makeText(getApplicationContext(), errorDesc.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException ex) {
                                // A malformed body or a missing key lands here and is reported to
                                // the user as a connection error.
                                loaderManager.dismissStartLoader();
                                ex.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // A network failure or timeout arrives as a non-null exception.
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();

                        }
                    }
                });


    }

    /*
* Decode the image
* */
    public static Bitmap decodeBase64(String input) {
        // Decodes with Base64.DEFAULT; BitmapFactory returns null when the bytes are not a
        // decodable image.
        byte[] decodeByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in the shared static AppSettings.currentActivity each time it comes
        // to the front.
        AppSettings.currentActivity = this;
        // Re-reads the photo on each resume so a change saved in UpdateProfile shows without
        // re-creating the screen.
        sharedPreferences = getSharedPreferences("ProfilePhoto", Context.MODE_PRIVATE);
        image = sharedPreferences.getString("imagePreferance", "");
        if (image.equals("")) {
            imageViewUser.setImageResource(R.drawable.default_user);
        } else {
            imageViewUser.setImageBitmap(decodeBase64(image));
        }
    }
}
