/*
 * Sign-in screen that logs a user in with email and password against the server's /login endpoint,
 * or runs a Facebook login whose profile is handed on to registration. onCreate applies the saved
 * language and reads the device token. If a tokenDevise is already stored in userInformation, it
 * jumps to the Dashboard; otherwise login() wires the button and loads the server URL that
 * callServiceLogin needs. A successful login writes the token and profile into userInformation,
 * and that stored token is what later launches check to skip this screen.
 */
package com.brivalix.grabacab.userapp.grabcab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.transition.Fade;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.brivalix.grabacab.userapp.grabcab.view.ForgetPassword;
import com.brivalix.grabacab.userapp.grabcab.view.Register;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMail extends AppCompatActivity {
    TextView forgetPassword;
    TextView txtCreateAccount;
    EditText editEmailLogin;
    EditText editPasswordLogin;
    Button btnLogin;
    /**
     * Device token from MyToken, re-read on every login click; callServiceLogin replaces null with
     * "" so the hash concatenation and body parameters never see null.
     */
    String tokenDevise;
    CallbackManager callbackManager;

    LoginButton login_button;
    /**
     * Holds the raw concatenated string first, then is overwritten with its MD5 before being sent
     * as the "hash" body parameter.
     */
    String hashParameterLogin;
    String encryptPasswordLogin;
    /**
     * Part of the hashed string; the request body sends the same literal "AND" separately as
     * dev_type.
     */
    String dev_type = "AND";
    LoaderManager loaderManager;
    private String serverUrl;
    SharedPreferences sharedPreferences;
    LinearLayout loginLinear;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    private ChangeLanguge changeLanguge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language (default "en") is applied before setContentView, so the layout is
        // inflated after the language change has been made.
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");

        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_login_mail);
        editEmailLogin = findViewById(R.id.emailLogin);
        editPasswordLogin = findViewById(R.id.passwordLogin);
        btnLogin = findViewById(R.id.login);
        txtCreateAccount = findViewById(R.id.createAccount);
        forgetPassword = findViewById(R.id.forgetPassword);
        // Created before registerCallback below and shared with onActivityResult, which feeds it
        // the Facebook login result.
        callbackManager = CallbackManager.Factory.create();
        MyToken myToken = new MyToken(this);
        tokenDevise = myToken.getToken();
        sharedPreferences = getSharedPreferences("userInformation", MODE_PRIVATE);
        loginLinear = findViewById(R.id.loginLinear);
        // Permission is requested only when neither fine nor coarse location is granted; request
        // code 1 is not handled anywhere in this class.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // A stored tokenDevise means a previous login succeeded, so the form is skipped; with
        // null, login() attaches the click handler and sets serverUrl.
        String token = getSharedPreferences("userInformation", MODE_PRIVATE).getString("tokenDevise", null);
        if (token == null) {
            login();
        } else {
            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
            // finish() does not stop onCreate, so the Facebook button and link views below are
            // still set up before the activity closes.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        login_button = findViewById(R.id.login_button);
        // The "email" permission matters: if it is not granted, the Graph response has no email
        // field and getData ends in its JSONException path.
        login_button.setReadPermissions("public_profile", "email", "user_birthday", "user_friends");
        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                String token = accessToken.getToken();

                // Asks the Graph API for the current user with the fields listed below; a null
                // object, for example on a request error, only shows an "Error" toast.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.d("response", response.toString());
                                if (object != null) {
                                    getData(object);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,birthday,friends");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // Cancel and error are ignored, so the user sees no message when the Facebook login is
            // cancelled or fails.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        TextView terms = findViewById(R.id.terms);
        Spanned text;
        // API 24 and above use the flagged fromHtml overload; older devices fall back to the
        // one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            text = Html.fromHtml(getResources().getString(R.string.termlink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(getResources().getString(R.string.termlink));
        }
        terms.setText(text);

        // LinkMovementMethod makes the anchors in the HTML string tappable; the paint flag
        // underlines the whole text.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView privacylink = findViewById(R.id.privacylink);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            text = Html.fromHtml(getResources().getString(R.string.privacylink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(getResources().getString(R.string.privacylink));
        }
        privacylink.setText(text);

        privacylink.setMovementMethod(LinkMovementMethod.getInstance());
        privacylink.setPaintFlags(privacylink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView contentlink = findViewById(R.id.contentlink);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            text = Html.fromHtml(getResources().getString(R.string.contentlink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(getResources().getString(R.string.contentlink));
        }
        contentlink.setText(text);

        contentlink.setMovementMethod(LinkMovementMethod.getInstance());
        contentlink.setPaintFlags(privacylink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


    }


    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

        super.onActivityResult(requestCode, responseCode, intent);
        // Without forwarding to callbackManager, the Facebook login result never reaches the
        // FacebookCallback registered in onCreate.
        callbackManager.onActivityResult(requestCode, responseCode, intent);


    }

    // function to get the data from FacebookSession
    private void getData(JSONObject object) {
        String name = null;
        String email = null;
        try {
            name = object.getString("name");
            email = object.getString("email");
            // Register is skipped only when both values are empty; for example, name "Ann" with
            // email "" still opens Register.
            if (name.equals("") && email.equals("")) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getApplicationContext(), Register.class);
                intent.putExtra("nameFromFaceBook", name.toString());
                intent.putExtra("emailFromFaceBook", email.toString());
                intent.putExtra("registerWithFaceBook", "1");
                intent.putExtra("loginWithFacebook", "loginWithFacebook");

                startActivity(intent);
            }
            Log.i("info", name + email);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Installs the email login click handler and loads serverUrl. callServiceLogin is reached only
     * through this handler, so serverUrl is always set before any request is built.
     */
    public void login() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyToken myToken = new MyToken(LoginMail.this);
                LoginMail.this.tokenDevise = myToken.getToken();
                // Both fields must be non-empty; for example, an empty password shows the
                // please_enter_username_and_password toast and sends nothing.
                if (!editEmailLogin.getText().toString().equals("") && !editPasswordLogin.getText().toString().equals("")) {

                    // The request starts before the keyboard is hidden; the Ion call is
                    // asynchronous, so the order does not delay hiding it.
                    callServiceLogin();

                    EditText edMail = editEmailLogin;
                    EditText edPass = editPasswordLogin;

                    if (edMail != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edMail.getWindowToken(), 0);
                    }
                    if (edPass != null) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edPass.getWindowToken(), 0);
                    }

                } else {


                    Toast.makeText(getApplicationContext(), R.string.please_enter_username_and_password, Toast.LENGTH_LONG).show();
                }
            }
        });
        serverUrl = this.getResources().getString(R.string.server_url);
    }

    /**
     * Shows the loader, hashes the password with MD5, builds a second MD5 over the login fields,
     * and posts them. Every response branch dismisses the loader and either stores the session or
     * shows a toast.
     */
    public void callServiceLogin() {
        loaderManager.showStartLoader(LoginMail.this);
        MD5EHash md5EHash = new MD5EHash();
        encryptPasswordLogin = md5EHash.MD5(editPasswordLogin.getText().toString());
        if (tokenDevise == null) {
            Toast.makeText(this, "token null", Toast.LENGTH_SHORT).show();
            tokenDevise = "";

        }
        if (encryptPasswordLogin == null) {
            Toast.makeText(this, "encryptPasswordLogin null", Toast.LENGTH_SHORT).show();
            encryptPasswordLogin = "";

        }
        hashParameterLogin = editEmailLogin.getText().toString() + encryptPasswordLogin.toString() + tokenDevise.toString() + dev_type.toString() + "HASH_SALT_PLACEHOLDER";
        MD5EHash md5EHash2 = new MD5EHash();
        hashParameterLogin = md5EHash2.MD5(hashParameterLogin);

        String email = editEmailLogin.getText().toString();


        // POSTs form body parameters to serverUrl + "/login" with a 15000 ms timeout and decodes
        // the response with the platform default charset.
        Ion.with(getApplicationContext())
                .load(serverUrl + "/login")
                .setTimeout(15000)
                .setBodyParameter("email", email.toString())
                .setBodyParameter("password", encryptPasswordLogin.toString())
                .setBodyParameter("token", tokenDevise.toString())
                .setBodyParameter("dev_type", "AND")
                .setBodyParameter("hash", hashParameterLogin.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null exception means the request itself failed, for example a
                        // timeout, and is reported as a connection error.
                        if (e == null) {

                            try {
                                loaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER", result.toString());
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String status = jsonObject.getString("status");
                                Log.i("STATus", status.toString());
                                //success of request
                                if (status.equals("success")) {
                                    // commit() writes synchronously, so the stored token and
                                    // profile exist before the Dashboard starts; that token is
                                    // what onCreate and the splash screen test.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("tokenDevise", tokenDevise.toString());
                                    String name = jsonObject.getString("name");
                                    String phone = jsonObject.getString("phone");
                                    editor.putString("name", name);
                                    editor.putString("phone", phone);
                                    editor.putString("email", editEmailLogin.getText().toString());
                                    editor.commit();
                                    Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                                    // finishAffinity clears this task's activities, so Back from
                                    // the Dashboard does not return to the login form.
                                    finishAffinity();
                                    startActivity(intent);
                                } else if (status.equals("fail")) {
                                    String e_code = jsonObject.getString("e_code");
                                    String e_desc = jsonObject.getString("e_desc");
                                    Log.i("e_codeaaa", e_code.toString());
                                    Log.i("e_descaaa", e_desc.toString());

                                    // Only codes "1", "-1" and "3" show the server's e_desc; any
                                    // other code, for example "2", just dismisses the loader and
                                    // logs.
                                    if (e_code.equals("1")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("-1")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();

                                    } else if (e_code.equals("3")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();

                                    }
                                }
                            } catch (JSONException e1) {
                                // Raised when the body is not valid JSON or a field such as
                                // "status", "name" or "phone" is missing; it is reported as a
                                // connection error.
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

    /**
     * Bound to a view's click, it forwards a click on fb_button_visible to the SDK LoginButton so
     * the Facebook flow registered in onCreate runs; clicks from other views are ignored.
     */
    public void onClickFacebookButton(View view) {

        Button fb_button = findViewById(R.id.fb_button_visible);
        LoginButton login_button = findViewById(R.id.login_button);

        if (view == fb_button) {
            login_button.performClick();
        }
    }

    public void createAccount(View view) {
        Intent intent = new Intent(getApplicationContext(), Register.class);
        startActivity(intent);
    }

    public void goToForgetPassword(View view) {
        Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
        startActivity(intent);
    }

    /**
     * Sets a fade enter transition of 1000 ms on the window; canRemoveViews() is called but its
     * return value is not used.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("WrongConstant")
    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.canRemoveViews();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }
}
