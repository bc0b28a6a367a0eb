/*
 * Shows the signed-in user's saved profile and lets them edit name, phone and password, then sends
 * the change to the server's editProfile endpoint. onCreate applies the saved language, fills the
 * fields from the "userInformation" preferences and the photo from "ProfilePhoto", and wires the
 * click and text-watch listeners. Every editable field starts locked, and a pencil tap unlocks it
 * and reveals the save button. The watchers mark bad input with setError, and the save handler
 * checks those errors before calling callServiceEditProfile, whose callback writes the accepted
 * values back to preferences. decodeBase64 turns the stored photo string into a bitmap in both
 * onCreate and onResume.
 */
package com.quatatra.grabcab.view;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInformation extends AppCompatActivity {
    private SharedPreferences sharedPreferencesLan;
    private SharedPreferences sharedPreferencesUser;
    /**
     * Language code used when "lan" has never been stored, so a first run uses "en".
     */
    private String defaultLan = "en";

    EditText usernameInfo, phoneNumberInfo, eamilUserInfo
            , oldPassword, password, passwordConfirmEd;
    Button saveCanhge;
    ImageView editUsername, editPhoneNumber, editEmail, editPassword, imageViewUser;

    LinearLayout logotLinear;
    ChangeLanguge changeLanguge;
    private ChangeLanguge changeLanguge1;
    /**
     * Reused for the "ProfilePhoto" file and then the "userInformation" file, so it points at
     * whichever was assigned last.
     */
    SharedPreferences sharedPreferences;
    Context contex;
    String image;
    //tokenDevise to save it Locally
    String tokenDevise;
    /**
     * Hold the values of the last request; the response callback reads nameToServer and
     * phoneToServer to decide what to store, so they must match what was sent rather than the
     * fields' current text.
     */
    String nameToServer = "";
    String phoneToServer = "";
    String oldPasswordToServer = "";
    String newPasswordToServer = "";
    String hashParameterEditProfile;
    private String serverUrl;
    LoaderManager loaderManager;
    Spinner spinnerChangeLanguage;
    TextView changeLanguage;
    String lan;
    List<String> listLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sherdStatus = getSharedPreferences("language", Context.MODE_PRIVATE);
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", defaultLan);
        // The stored code (default "en") is handed to ChangeLanguge.changeLan before the layout is
        // set.
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_user_information);
        Toolbar toolbar = findViewById(R.id.user_information_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.user_information_title) + "</small>"));
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        // Only "en" gets back_button_image; any other stored code, such as "ar", gets
        // ic_arrow_forward. Both arrows are tinted colorPrimaryDark.
        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        // Sent as the "token" body parameter in callServiceEditProfile.
        tokenDevise = new MyToken(UserInformation.this).getToken();
        logotLinear = findViewById(R.id.logotLinear);
        //id for EditText user Information
        usernameInfo = findViewById(R.id.usernameInfo);
        phoneNumberInfo = findViewById(R.id.phoneNumberInfo);
        eamilUserInfo = findViewById(R.id.eamilUserInfo);

        editUsername = findViewById(R.id.editUsername);
        editPhoneNumber = findViewById(R.id.editPhoneNumber);
        editEmail = findViewById(R.id.editEmail);

        oldPassword = findViewById(R.id.oldPassword);
        password = findViewById(R.id.password);
        passwordConfirmEd = findViewById(R.id.passwordConfirmEd);
        editPassword = findViewById(R.id.editPassword);
        imageViewUser = findViewById(R.id.imageViewUser);
        saveCanhge = findViewById(R.id.saveCanhge);

        //spinnerChangeLanguage
        spinnerChangeLanguage = findViewById(R.id.spinnerChangeLanguage);
        changeLanguage = findViewById(R.id.changeLanguage);


        //Enable false
        usernameInfo.setEnabled(false);
        phoneNumberInfo.setEnabled(false);
        eamilUserInfo.setEnabled(false);
        editEmail.setEnabled(false);

        // Password editing starts closed: the old password is disabled and the new, confirm and
        // save views are hidden until the password pencil is tapped.
        oldPassword.setEnabled(false);
        password.setVisibility(View.GONE);
        passwordConfirmEd.setVisibility(View.GONE);
        saveCanhge.setVisibility(View.GONE);
        // Each pencil unlocks only its own field but shows the shared save button. The email field
        // and its icon stay disabled and have no listener.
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
        // An empty string means no photo was saved, so default_user is shown; otherwise the string
        // is a Base64 image for decodeBase64.
        sharedPreferences = getSharedPreferences("ProfilePhoto", Context.MODE_PRIVATE);
        image = sharedPreferences.getString("imagePreferance", "");
        if (image.equals("")) {
            imageViewUser.setImageResource(R.drawable.default_user);
        } else {
            imageViewUser.setImageBitmap(decodeBase64(image));
        }
        // Missing keys fall back to "", which leaves the matching field empty.
        sharedPreferences = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String name = sharedPreferences.getString("name", "");
        String phone = sharedPreferences.getString("phone", "");
        String email = sharedPreferences.getString("email", "");
        String tokenDevise = sharedPreferences.getString("tokenDevise", "");
        usernameInfo.setText(name.toString());
        phoneNumberInfo.setText(phone.toString());
        eamilUserInfo.setText(email.toString());


        // Opens UpdateProfile; onResume reloads the photo when this screen returns to the front.
        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), UpdateProfile.class));

            }
        });
        // Logout clears only "userInformation", so the language and photo files are kept. commit
        // writes synchronously before Login starts, and finishAffinity closes this activity and
        // those below it in the task, so Back does not return here.
        logotLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharedPreferences = getSharedPreferences("userInformation", Context.MODE_PRIVATE);
                sharedPreferences.edit().clear().commit();

                startActivity(new Intent(getApplicationContext(), Login.class));
                finishAffinity();
            }
        });
        // The language picker stays hidden until the changeLanguage text is tapped.
        spinnerChangeLanguage.setVisibility(View.GONE);
        changeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerChangeLanguage.setVisibility(View.VISIBLE);
            }
        });


        // The order matters: the listener below maps position 0 ("English") to "en" and any other
        // position to "ar".
        listLanguage = new ArrayList<>();
        listLanguage.add("English");
        listLanguage.add("عربي");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(UserInformation.this, android.R.layout.simple_list_item_1, listLanguage);
        spinnerChangeLanguage.setAdapter(adapter);

        spinnerChangeLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice goes through sherdStatus, the same "language" file read at startup,
                // so the next onCreate picks it up.
                lan = listLanguage.get(position);
                if (lan.equals("English")) {
                    lan = "en";
                    changeLanguge.changeLan(getApplicationContext(), lan);
                    SharedPreferences.Editor editorStatus = sherdStatus.edit();
                    editorStatus.putString("lan", lan);
                    editorStatus.commit();
                } else {
                    lan = "ar";
                    changeLanguge.changeLan(getApplicationContext(), lan);
                    SharedPreferences.Editor editorStatus = sherdStatus.edit();
                    editorStatus.putString("lan", lan);
                    editorStatus.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        usernameInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Flags any length outside 3 to 64. For example, "ab" (2 characters) gets the
                // error and "Ali" passes.
                String username = String.valueOf(usernameInfo.getText().toString());

                if (username == null || username.length() < 3 || username.length() > 64) {
                    usernameInfo.setError("Username must minimum 3 characters and maximum 8 characters and not empty");
                }

            }
        });

        phoneNumberInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = String.valueOf(phoneNumberInfo.getText().toString());
                // Length must be 8 to 20 with no spaces. For example, "1234 5678" has 9 characters
                // but contains a space, so it is flagged; "12345678" passes.
                if (phone == null || phone.length() < 8 || phone.length() > 20 || phone.contains(" ")) {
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
                String oldPassword2 = String.valueOf(oldPassword.getText().toString());

                String password = oldPassword2;
                // Each regex checks whether at least one character of its class appears anywhere.
                // "abc123" fails for lack of a capital, "Abc123" passes at exactly 6 characters,
                // and anything over 20 characters is flagged.
                boolean containsNumbers = password.matches(".*[0-9].*");
                boolean containsCapitalLetter = password.matches(".*[A-Z].*");
                boolean containsSmallLetter = password.matches(".*[a-z].*");
                if (!containsNumbers || !containsCapitalLetter || !containsSmallLetter
                        || password.length() < 6 || password.length() > 20 || password == null) {
                    oldPassword.setError(getString(R.string.Password_must_contains_numbers_and_small_and_capital_letters_and_longer_than_6_characters));
                }


            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same rule as the old password. The local "password" shadows the
                // field, so the field is reached through UserInformation.this.
                String newpassword = String.valueOf(password.getText().toString());

                String password = newpassword;
                boolean containsNumbers = password.matches(".*[0-9].*");
                boolean containsCapitalLetter = password.matches(".*[A-Z].*");
                boolean containsSmallLetter = password.matches(".*[a-z].*");
                if (!containsNumbers || !containsCapitalLetter || !containsSmallLetter
                        || password.length() < 6 || password.length() > 20 || password == null) {
                    UserInformation.this.password.setError(getString(R.string.Password_must_contains_numbers_and_small_and_capital_letters_and_longer_than_6_characters));
                }


            }
        });
        passwordConfirmEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked only when the confirm text changes, so editing the new password
                // afterwards leaves this result stale; the save handler repeats the comparison.
                String newpasswordConfirmEd = String.valueOf(passwordConfirmEd.getText());
                String newpassword = String.valueOf(password.getText().toString());
                if (!newpasswordConfirmEd.equals(newpassword) || newpasswordConfirmEd == null) {
                    passwordConfirmEd.setError(getString(R.string.Password_and_confirm_password_do_not_match));
                }


            }
        });
        saveCanhge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: a mismatch is reported first, then the request runs only if
                // username, phone and new password carry no error; otherwise a toast lists no
                // details.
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
     * Shows the loader, reads the fields, builds the hash and posts the form. Every branch of the
     * callback dismisses the loader.
     */
    public void callServiceEditProfile() {

        loaderManager.showStartLoader(UserInformation.this);
        serverUrl = getResources().getString(R.string.server_url);
        nameToServer = usernameInfo.getText().toString();
        phoneToServer = phoneNumberInfo.getText().toString();


        if (oldPassword.getText().toString() != null) {
            oldPasswordToServer = oldPassword.getText().toString();

        }
        // The new password is taken from the confirm field, which the save handler has already
        // matched against the new password field.
        if (passwordConfirmEd.getText().toString() != null) {
            newPasswordToServer = passwordConfirmEd.getText().toString();

        }


        // Name, phone, old and new password are joined in this order, followed by a fixed suffix,
        // and the result is hashed by MD5EHash.MD5 and sent as "hash". For example, name "Ali",
        // phone "12345678" and empty passwords give "Ali12345678" plus the suffix. Changing the
        // order or the suffix changes the value the server receives.
        String mixParameterEditProfile = nameToServer.toString() + phoneToServer.toString() + oldPasswordToServer.toString() + newPasswordToServer.toString() + "YOUR_HASH_SALT";
        hashParameterEditProfile = new MD5EHash().MD5(mixParameterEditProfile);

        // Posts the values as form body fields with a 15000 ms timeout and reads the reply as a
        // string in the default charset.
        Ion.with(getApplicationContext())
                .load(serverUrl + "/editProfile")
                .setTimeout(1000 * 15)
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

                        if (e == null) {
                            try {
                                // The loader is dismissed before parsing, so it closes even if
                                // parsing throws.
                                loaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER", result.toString());

                                JSONObject jsonObject = new JSONObject(result.toString());

                                String status = jsonObject.getString("status");
                                Log.i("STATus", status.toString());
                                // On "success", only a non-empty name or phone is written, so an
                                // empty field keeps the stored value. The screen then finishes,
                                // opens Dashboard and shows a toast.
                                if (status.equals("success")) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("userInformation", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    if (!nameToServer.equals("")) {
                                        editor.putString("name", nameToServer.toString());
                                    }
                                    if (!phoneToServer.equals("")) {
                                        editor.putString("phone", phoneToServer.toString());
                                    }

                                    editor.commit();
                                    finish();
                                    startActivity(new Intent(getApplicationContext(), Dashboard.class));
                                    Toast.makeText(getApplicationContext(), R.string.success, Toast.LENGTH_LONG).show();
                                } else if (status.equals("fail")) {
                                    String e_code = jsonObject.getString("e_code");
                                    String e_desc = jsonObject.getString("e_desc");

                                    if (e_code.equals("1")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();

                                    } else if (e_code.equals("-1")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();

                                    } else if (e_code.equals("3")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    }

                                }


                            } catch (JSONException e1) {
                                // Reached when the reply is not JSON or lacks "status", "e_code"
                                // or "e_desc"; the user sees the same message as a network
                                // failure.
                                loaderManager.dismissStartLoader();
                                e1.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A non-null exception means the request itself failed, for example by
                            // timing out, so result is not read.
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });


    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory returns null
     * for bytes that are not a decodable image, which leaves the ImageView empty.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen in AppSettings.currentActivity each time it comes to the front. It
        // also reloads the photo so a change made in UpdateProfile shows up.
        AppSettings.currentActivity = UserInformation.this;
        sharedPreferences = getSharedPreferences("ProfilePhoto", Context.MODE_PRIVATE);
        image = sharedPreferences.getString("imagePreferance", "");
        if (image.equals("")) {
            imageViewUser.setImageResource(R.drawable.default_user);
        } else {
            imageViewUser.setImageBitmap(decodeBase64(image));
        }
    }
}
