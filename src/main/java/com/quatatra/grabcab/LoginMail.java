/*
 * A sign-in screen that lets the user log in with email and password or through Facebook. On
 * creation it applies the saved language and reads a device token from MyToken. If no
 * "tokenDevise" is stored in the "userInformation" preferences, it wires up the email login;
 * otherwise it goes straight to Dashboard. An email login sends the hashed password, the token,
 * the device type and a combined hash to serverUrl + "/login". A "success" reply stores the token
 * and profile, and that stored token is what later launches check to skip this screen. A Facebook
 * login reads the profile and hands the name and email to Register.
 */
package com.quatatra.grabcab;

import android.Manifest;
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

import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.quatatra.grabcab.view.ForgetPassword;
import com.quatatra.grabcab.view.Register;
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
import com.koushikdutta.ion.builder.Builders;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMail extends AppCompatActivity {
    EditText editEmailLogin;
    EditText editPasswordLogin;
    Button btnLogin;
    TextView txtCreateAccount;
    TextView forgetPassword;
    /**
     * Output of MD5EHash for the typed password; this goes to the server instead of the plain text
     * and also feeds the combined hash.
     */
    String encryptPasswordLogin;
    /**
     * Taken from MyToken at creation and again on each click; written to preferences under
     * "tokenDevise" only after a successful login.
     */
    String tokenDevise;
    /**
     * Used only inside the combined hash; the request body sends the literal "AND" separately, so
     * the two have to stay equal.
     */
    String dev_type = "AND";
    String hashParameterLogin;
    /**
     * Assigned only in login(), so it is set only on the branch where no token was stored.
     */
    private String serverUrl;
    LoaderManager loaderManager;
    SharedPreferences sharedPreferences;
    LinearLayout loginLinear;
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;
    private String lan = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //apply the saved language
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_login_mail);
        editEmailLogin = findViewById(R.id.emailLogin);
        editPasswordLogin = findViewById(R.id.passwordLogin);
        btnLogin = findViewById(R.id.login);
        txtCreateAccount = findViewById(R.id.createAccount);
        forgetPassword = findViewById(R.id.forgetPassword);
        callbackManager = CallbackManager.Factory.create();
        MyToken mytoken = new MyToken(this);
        tokenDevise = mytoken.getToken();
        sharedPreferences = getSharedPreferences("userInformation", MODE_PRIVATE);
        loginLinear = findViewById(R.id.loginLinear);


        // Permission is asked only when neither fine nor coarse location is granted, and then only
        // fine location is requested; the screen keeps building without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // The same key that a successful login writes, so its presence means the user has logged
        // in before.
        String token = getSharedPreferences("userInformation", MODE_PRIVATE).getString("tokenDevise", null);


        if (token == null) {
            // login() does not send anything; it attaches the button listener and sets serverUrl,
            // which callServiceLogin needs.
            login();
        } else {
            Intent dashboardIntent = new Intent(getApplicationContext(), Dashboard.class);
            // finish() does not return from onCreate, so the Facebook and link setup below still
            // runs on this finishing activity.
            finish();
            startActivity(dashboardIntent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);


        }

        login_button = findViewById(R.id.login_button);
        // Callback registration
        login_button.setReadPermissions("public_profile", "email", "user_birthday", "user_friends");
        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                loginResult.getAccessToken().getToken();
                // The callback gets the profile as JSON, which getData reads. The profile object
                // can be null when the request fails.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.d("response", response.toString());
                        getData(object);
                    }

                });
                Bundle parameters = new Bundle();
                // Only "name" and "email" out of these fields are read, in getData.
                parameters.putString("fields", "id,name,email,birthday,friends");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });


        AccessToken accessToken = AccessToken.getCurrentAccessToken();


        //use terms and conditions as a textlink
        TextView textLinkTermsAndConditions = findViewById(R.id.terms);
        Spanned text;
        // On API 24 and up, fromHtml is called with an explicit mode; older versions use the
        // one-argument form. The same split is repeated for all three links.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            text = Html.fromHtml(getResources().getString(R.string.termlink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(getResources().getString(R.string.termlink));
        }
        textLinkTermsAndConditions.setText(text);
        // LinkMovementMethod makes the anchors in the HTML string clickable, and the paint flag
        // underlines the whole text.
        textLinkTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        textLinkTermsAndConditions.setPaintFlags(textLinkTermsAndConditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        /*PrivacyPolicy as a text link*/
        TextView textLinkPrivacyPolicy = findViewById(R.id.privacylink);
        Spanned textPrivacyPolicy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textPrivacyPolicy = Html.fromHtml(getResources().getString(R.string.privacylink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            textPrivacyPolicy = Html.fromHtml(getResources().getString(R.string.privacylink));
        }
        textLinkPrivacyPolicy.setText(textPrivacyPolicy);
        textLinkPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        textLinkPrivacyPolicy.setPaintFlags(textLinkPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);



        /*Content as a text link*/
        TextView textLinContent = findViewById(R.id.contentlink);
        Spanned textcontent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textcontent = Html.fromHtml(getResources().getString(R.string.contentlink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            textcontent = Html.fromHtml(getResources().getString(R.string.contentlink));
        }
        textLinContent.setText(textcontent);
        textLinContent.setMovementMethod(LinkMovementMethod.getInstance());
        textLinContent.setPaintFlags(textLinContent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


    }


    CallbackManager callbackManager;
    LoginButton login_button;

    @Override
    protected void onResume() {
        super.onResume();

        // Stores this activity in a static field of AppSettings on every resume, so the field
        // points at whichever activity resumed most recently.
        AppSettings.currentActivity = this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook result arrives here as an activity result. Without forwarding it to
        // callbackManager, the callback registered on login_button would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Turns the Facebook profile into a Register launch. If both name and email come out empty, as
     * with a null object, only an "Error" toast is shown. A profile without an "email" key makes
     * getString throw, and that is caught here, so nothing is shown at all.
     */
    private void getData(JSONObject object) {


        try {
            // a failed profile request hands over no object
            String fullName = object == null ? "" : object.getString("name");
            String email = object == null ? "" : object.getString("email");
            if (fullName.equals("") && email.equals("")) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            } else {
                Intent registerFromFTintent = new Intent(getApplicationContext(), Register.class);
                // Register receives the name and email under these keys, plus two marker extras
                // that set this launch apart from the plain createAccount one.
                registerFromFTintent.putExtra("nameFromFaceBook", fullName.toString());
                registerFromFTintent.putExtra("emailFromFaceBook", email.toString());
                registerFromFTintent.putExtra("registerWithFaceBook", "1");
                registerFromFTintent.putExtra("loginWithFacebook", "loginWithFacebook");
                startActivity(registerFromFTintent);
            }
            Log.i("info", fullName + email);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void login() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The token is read again on each click, so the request uses the value MyToken
                // holds at that moment.
                MyToken mytoken = new MyToken(LoginMail.this);
                tokenDevise = mytoken.getToken();
                // Only empty text is rejected; whitespace-only input counts as filled and is sent.
                if (!editEmailLogin.getText().toString().equals("") && !editPasswordLogin.getText().toString().equals("")) {
                    // The request is asynchronous, so the keyboard is hidden right away while the
                    // call runs.
                    callServiceLogin();
                    View viewEmail = editEmailLogin;
                    View viewPass = editPasswordLogin;
                    if (viewEmail != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewEmail.getWindowToken(), 0);
                    }
                    if (viewPass != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(viewPass.getWindowToken(), 0);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.please_enter_username_and_password, Toast.LENGTH_LONG).show();
                }
            }
        });
        // This is set after the listener is attached but still inside onCreate, so it is ready
        // before any click can be handled on the main thread.
        serverUrl = getResources().getString(R.string.server_url);
    }

    /**
     * Shows the loader, builds the parameters and posts the form; every path through the callback
     * dismisses the loader again.
     */
    public void callServiceLogin() {
        loaderManager.showStartLoader(LoginMail.this);


        encryptPasswordLogin = new MD5EHash().MD5(editPasswordLogin.getText().toString());
        // A null token or hash becomes "" so the concatenation and toString calls below can go
        // ahead. A toast reports the substitution.
        if (tokenDevise == null) {
            Toast.makeText(LoginMail.this, "token null", Toast.LENGTH_SHORT).show();
            tokenDevise = "";
        }
        if (encryptPasswordLogin == null) {
            Toast.makeText(LoginMail.this, "encryptPasswordLogin null", Toast.LENGTH_SHORT).show();
            encryptPasswordLogin="";
        }
        String hashInput = editEmailLogin.getText().toString() + encryptPasswordLogin.toString() + (tokenDevise.toString()) + dev_type.toString()+"YOUR_HASH_SALT";
        hashParameterLogin = new MD5EHash().MD5(hashInput);

        String email = editEmailLogin.getText().toString();
        // setBodyParameter sends the fields as a form-encoded POST. The 15000 ms timeout ends up
        // in the callback as a non-null exception.
        Ion.with(getApplicationContext()).load(serverUrl + "/login")
                .setTimeout(15000).setBodyParameter("email", email.toString())

                .setBodyParameter("password", encryptPasswordLogin.toString())
                .setBodyParameter("token", tokenDevise.toString())
                .setBodyParameter("dev_type", "AND")
                .setBodyParameter("hash", hashParameterLogin.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null exception means a response body arrived, but it can still be
                        // non-JSON or an error reply.
                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                Log.i("RECIVEJSONFROMSERVIER", result.toString());

                                // A body that is not JSON, or that lacks "status", throws here and
                                // is caught below; the loader closes but no message is shown.
                                JSONObject responseObjectFromServerLogin = new JSONObject(result.toString());
                                String status = responseObjectFromServerLogin.getString("status");
                                Log.i("STATus", status.toString());
                                if (status.equals("success")) {
                                    // Saved with commit(), which writes synchronously, so the next
                                    // screen and later launches see the values. A success reply
                                    // without "name" or "phone" throws before anything is saved.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("tokenDevise", tokenDevise.toString());
                                    editor.putString("name", responseObjectFromServerLogin.getString("name"));
                                    editor.putString("phone", responseObjectFromServerLogin.getString("phone"));
                                    // The email comes from the input field, not from the server
                                    // reply.
                                    editor.putString("email", editEmailLogin.getText().toString());
                                    editor.commit();
                                    Intent dashboardIntent = new Intent(getApplicationContext(), Dashboard.class);
                                    // finishAffinity closes this activity and the ones below it in
                                    // the task, so Back from Dashboard does not return to login.
                                    finishAffinity();
                                    startActivity(dashboardIntent);
                                } else if (status.equals("fail")) {
                                    String e_code = responseObjectFromServerLogin.getString("e_code");
                                    String e_desc = responseObjectFromServerLogin.getString("e_desc");
                                    Log.i("e_codeaaa", e_code.toString());
                                    Log.i("e_descaaa", e_desc.toString());
                                    // Only e_code "1", "-1" and "3" show e_desc. Any other code,
                                    // or a status other than "success" or "fail", leaves the
                                    // screen with no message.
                                    if (e_code.equals("1")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("-1")) {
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
                            // Reached on network failure or timeout.
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Passes a click on the visible button to the LoginButton, which starts the Facebook flow with
     * the permissions and callback set in onCreate.
     */
    public void onClickFacebookButton(View view) {
        Button fbButton = findViewById(R.id.fb_button_visible);
        LoginButton loginButton = findViewById(R.id.login_button);
        if (view == fbButton) {
            loginButton.performClick();
        }

    }


    /**
     * Opens Register with no extras, unlike the Facebook path in getData.
     */
    public void createAccount(View view) {
        Intent create = new Intent(getApplicationContext(), Register.class);
        startActivity(create);

    }

    public void goToForgetPassword(View view) {
        Intent intent = new Intent(getApplicationContext(), ForgetPassword.class);
        startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.canRemoveViews();
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }
}
