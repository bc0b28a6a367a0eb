/*
 * Serves as the entry screen for choosing Facebook login, e-mail login or account creation.
 * onCreate applies the saved language and renders three HTML string resources as clickable,
 * underlined links. It also reads the device token, asks for location permission when neither
 * location permission is held, and jumps straight to Dashboard when a device token is already
 * stored under "userInformation". For Facebook, the visible button forwards its click to the SDK
 * LoginButton. The SDK result comes back through onActivityResult into callbackManager, then a
 * Graph "me" request passes the profile to getData, which opens Register with the Facebook name
 * and e-mail.
 */
package com.quatatra.grabcab.view;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quatatra.grabcab.Dashboard;
import com.quatatra.grabcab.LoginMail;
import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MyToken;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /*for facebook login */
    LoginButton login_button;
    LinearLayout loginLinear;
    /**
     * Shared Preferences.
     */
    SharedPreferences sharedPreferences;
    /**
     * Created in onCreate before registerCallback and fed in onActivityResult; the registered
     * Facebook callback depends on both steps.
     */
    CallbackManager callbackManager;
    Button btnLogin;
    LoaderManager loaderManager;
    String tokenDevise;
    private String lan = "en";
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_login);
        TextView txt = this.findViewById(R.id.terms);
        Spanned result;
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N); older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(getResources().getString(R.string.termlink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(getResources().getString(R.string.termlink));
        }

        txt.setText(result);
        // LinkMovementMethod makes the anchors in the rendered HTML respond to taps; OR-ing
        // UNDERLINE_TEXT_FLAG on the next line keeps any paint flags already set.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
        txt.setPaintFlags(txt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView textView = this.findViewById(R.id.privacylink);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(getResources().getString(R.string.privacylink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(getResources().getString(R.string.privacylink));
        }

        textView.setText(result);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView content = this.findViewById(R.id.contentlink);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(getResources().getString(R.string.contentlink), Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(getResources().getString(R.string.contentlink));
        }


        content.setText(result);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnLogin = findViewById(R.id.login);
        callbackManager = CallbackManager.Factory.create();
        /*
         * device token of this installation
         * */
        MyToken myToken = new MyToken(this);
        this.tokenDevise = myToken.getToken();
        sharedPreferences = getSharedPreferences("userInformation", MODE_PRIVATE);
        loginLinear = findViewById(R.id.loginLinear);

        // request permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Runs only when both fine and coarse location are missing; it asks for fine location
            // alone, with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // A non-null "tokenDevise" in "userInformation" counts as an existing session. finish()
        // does not stop this method, so the Facebook setup below still runs before the activity
        // closes.
        String savedToken = getSharedPreferences("userInformation", MODE_PRIVATE).getString("tokenDevise", null);
        if (savedToken != null) {
            Intent intent = new Intent(getApplicationContext(), Dashboard.class);

            finish();
            startActivity(intent);
            // Replaces the default activity transition with the slide-up animations for the switch
            // to Dashboard.
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
        /*
         * Facebook connection
         */

        login_button = findViewById(R.id.login_button);
        // These read permissions are requested at login; the profile fields actually fetched are
        // set separately on the Graph request below.
        login_button.setReadPermissions("public_profile", "email", "user_birthday", "user_friends");

        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                String token = accessToken.getToken();
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d("response", response.toString());
                        getData(object);
                    }
                });
                Bundle parameters = new Bundle();
                // Asks Graph for id, name, email, birthday and friends, but getData reads only
                // name and email.
                parameters.putString("fields", "id,name,email,birthday,friends");
                request.setParameters(parameters);
                request.executeAsync();

            }

            // Cancellation and errors leave the user on this screen with no message.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook SDK never delivers the login result to the
        // callback registered on login_button.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Get information about registered by facebook.
     *
     * @param object json object.
     */
    private void getData(JSONObject object) {

        try {

            // a failed profile request hands over no object
            String name = object == null ? "" : object.getString("name");
            // getString throws JSONException when the key is absent, for example an account
            // without a shared e-mail. The catch below then only logs it, and no screen opens.
            String email = object == null ? "" : object.getString("email");

            // The error toast appears only when both values are empty. If only one is present, for
            // example a name with no e-mail, Register still opens with the empty value.
            if (name.equals("") && email.equals("")) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            } else {
                // Register receives the Facebook name and e-mail plus two flags,
                // registerWithFaceBook "1" and loginWithFacebook, that mark the Facebook path.
                Intent intent = new Intent(getApplicationContext(), Register.class);
                intent.putExtra("nameFromFaceBook", name.toString());
                intent.putExtra("emailFromFaceBook", email.toString());
                intent.putExtra("registerWithFaceBook", "1");
                intent.putExtra("loginWithFacebook", "loginWithFacebook");
                startActivity(intent);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * On clicking on Facebook button its simulate via login button
     *
     */
    public void onClickFacebookButton(View view) {
        Button fbbutton = findViewById(R.id.fb_button_visible);
        LoginButton loginbtn = findViewById(R.id.login_button);

        // The views are compared by identity, so only fb_button_visible triggers performClick on
        // the SDK button, which starts the Facebook flow.
        if (view == fbbutton) {
            loginbtn.performClick();
        }
    }

    /**
     * Opens the login by e-mail.
     *
     * @param v view.
     */
    public void login_email(View v) {
        // Hands e-mail login to LoginMail and keeps this screen on the back stack.
        Intent intent = new Intent(this, LoginMail.class);
        startActivity(intent);
    }

    /**
     * On Create account by email.
     *
     * @param view view.
     */
    public void createAccount(View view) {
        // Opens Register with no Facebook extras, which marks the plain e-mail sign-up path.
        Intent intent = new Intent(getApplicationContext(), Register.class);
        startActivity(intent);
    }

    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.canRemoveViews();
        // Sets a one-second fade as the window enter transition. RequiresApi(LOLLIPOP) means any
        // caller must check the SDK level first.
        fade.setDuration(1000);
        getWindow().setEnterTransition(fade);
    }
}
