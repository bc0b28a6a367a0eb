/*
 * Serves as the app's entry screen: it skips straight to Dashboard for a stored session, and
 * otherwise offers Facebook, email or new-account sign-in. onCreate applies the saved language,
 * turns three HTML resource strings into clickable underlined links, and asks for location
 * permission when none is granted. It also registers a Facebook login callback on the SDK button.
 * On success, a Graph "me" request fetches the profile, and getData forwards the name and email to
 * Register. onActivityResult must pass results to callbackManager for that callback to fire.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brivalix.grabacab.userapp.grabcab.Dashboard;
import com.brivalix.grabacab.userapp.grabcab.LoginMail;
import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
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

public class Login extends AppCompatActivity{

    Button btnLogin;
    private ChangeLanguge changeLanguge;
    LoaderManager loaderManager;
    LoginButton login_button;
    /**
     * Created in onCreate and fed by onActivityResult. Both steps are needed for the callback
     * registered on login_button to receive the login result.
     */
    CallbackManager callbackManager;
    String tokenDevise;
    SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    LinearLayout loginLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language",
                Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(),lan);
        setContentView(R.layout.activity_login);


        // text view terms
        final TextView terms = findViewById(R.id.terms);
        String content = getResources().getString(R.string.termlink);
        Spanned termsl;
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N). Older
        // devices use the one-argument form, which is deprecated on newer ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsl = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            termsl = Html.fromHtml(content);
        }
        terms.setText(termsl);
        // LinkMovementMethod makes the anchor spans from the HTML respond to taps. The paint flag
        // then underlines the whole text, not only the link spans.
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // text view privacy link
        final TextView privacylink = findViewById(R.id.privacylink);
        String contentPrivacy = getResources().getString(R.string.privacylink);
        Spanned plink;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            plink = Html.fromHtml(contentPrivacy, Html.FROM_HTML_MODE_LEGACY);
        } else {
            plink = Html.fromHtml(contentPrivacy);
        }
        privacylink.setText(plink);
        privacylink.setMovementMethod(LinkMovementMethod.getInstance());
        privacylink.setPaintFlags(privacylink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // text view content link
        final TextView contentlink = findViewById(R.id.contentlink);
        String contentLink = getResources().getString(R.string.contentlink);
        Spanned clink;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            clink = Html.fromHtml(contentLink, Html.FROM_HTML_MODE_LEGACY);
        } else {
            clink = Html.fromHtml(contentLink);
        }
        contentlink.setText(clink);
        contentlink.setMovementMethod(LinkMovementMethod.getInstance());
        contentlink.setPaintFlags(contentlink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnLogin = findViewById(R.id.login);
        callbackManager = CallbackManager.Factory.create();
        tokenDevise = new MyToken(Login.this).getToken();
        sharedPreferences = getSharedPreferences("userInformation",
                Context.MODE_PRIVATE);
        loginLinear = findViewById(R.id.loginLinear);

        // Asks only when both fine and coarse location are denied. It requests fine location
        // alone, with request code 1, so a user who granted only coarse access is not asked again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        }

        // A non-null tokenDevise in the "userInformation" preferences counts as an existing
        // session. finish() does not return, so onCreate still runs the Facebook setup below
        // before the Dashboard appears.
        String chkToken = getSharedPreferences("userInformation",MODE_PRIVATE)
                .getString("tokenDevise", null);
        if(chkToken!=null){
            Intent goToDashBoard = new Intent(getApplicationContext(),Dashboard.class);
            finish();
            startActivity(goToDashBoard);
            // Replaces the default transition with the slide-up animations for the move to
            // Dashboard.
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }
        login_button = findViewById(R.id.login_button);
        // These are the permissions the SDK button asks the user to grant during Facebook login.
        login_button.setReadPermissions("public_profile", "email", "user_birthday", "user_friends");
        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                loginResult.getAccessToken().getToken();
                // Builds a Graph request for the logged-in user. Its callback receives a null
                // object when the request fails, which shows "Error".
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.d("response", response.toString());
                                if (object != null) {
                                    getData(object);
                                } else {
                                    Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_LONG).show();
                                }
                            }

                        });
                Bundle parameters = new Bundle();
                // Limits the returned JSON to these fields; getData reads only name and email from
                // them.
                parameters.putString("fields", "id,name,email,birthday,friends");
                request.setParameters(parameters);
                // Runs off the main thread, so the result arrives later through the callback
                // above.
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        AccessToken.getCurrentAccessToken();




    }
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the Facebook login screen to the SDK. Without this, onSuccess,
        // onCancel and onError would not be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    private void getData(JSONObject object) {
        try {

            // getString throws when a key is missing, for example if no email is shared. That goes
            // to the catch, which shows "Error".
            String name = object.getString("name");
            String email = object.getString("email");
            // Fails only when both values are empty. A name "Ann" with email "" still continues to
            // Register.
            if (name.equals("")&&email.equals("")){
                Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_LONG).show();

            }else {
                // Sends the profile values plus two marker extras, registerWithFaceBook = "1" and
                // loginWithFacebook, to Register.
                Intent intent = new Intent(getApplicationContext(), Register.class);
                intent.putExtra("nameFromFaceBook", name.toString());
                intent.putExtra("emailFromFaceBook", email.toString());
                intent.putExtra("registerWithFaceBook", "1");
                intent.putExtra("loginWithFacebook", "loginWithFacebook");
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Forwards a tap on the visible fb_button_visible button to the SDK's LoginButton by
     * performClick, so the SDK flow and the registered callback run. Any other view passed in is
     * ignored.
     */
    public void onClickFacebookButton(View view) {
        Button fb_button = findViewById(R.id.fb_button_visible);
        LoginButton fake_fb_button = findViewById(R.id.login_button);
        if (view == fb_button) {
            fake_fb_button.performClick();
        }
    }
    /**
     * Starts LoginMail without finishing, so Back returns to this screen.
     */
    public void login_email(View view) {
        startActivity(new Intent(this,LoginMail.class));


    }

    /**
     * Opens Register with no extras, unlike the Facebook path in getData.
     */
    public void createAccount(View view) {
        Intent intent = new Intent(getApplicationContext(),Register.class);
        startActivity(intent);

    }
    /**
     * Sets a 1000 ms Fade as the window's enter transition; the annotation limits it to API 21
     * (Lollipop) and up.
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
