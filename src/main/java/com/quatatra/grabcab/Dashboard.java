/*
 * Runs the signed-in rider's home screen: a navigation drawer whose header shows the saved name
 * and Base64 profile photo, buttons that open the scheduling and trip-request screens, and a
 * tappable company phone number. onCreate reads the chosen language, builds the drawer and takes a
 * first GPS fix into loc_X/loc_Y. Those coordinates, signed with an MD5 hash, are posted to the
 * server's getCabsAround endpoint, and the parsed cabs are handed to GetCabsAround. Each onResume
 * also posts the device token to the notify endpoint and passes any returned notes to
 * HelperNotifications. Both onResume and onBackPressed restart the activity once when
 * GPSTracker.isFromSetting is set.
 */
package com.quatatra.grabcab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Slide;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.CurrentLocation;
import com.quatatra.grabcab.Utils.GPSTracker;
import com.quatatra.grabcab.Utils.HelperNotifications;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.quatatra.grabcab.model.Cabs;
import com.quatatra.grabcab.model.Notes;
import com.quatatra.grabcab.view.FavoritePlaceActivity;
import com.quatatra.grabcab.view.GetCabsAround;
import com.quatatra.grabcab.view.HelpAndSupport;
import com.quatatra.grabcab.view.History;
import com.quatatra.grabcab.view.Notify;
import com.quatatra.grabcab.view.Payment;
import com.quatatra.grabcab.view.Promotins;
import com.quatatra.grabcab.view.Reporting;
import com.quatatra.grabcab.view.RequestTripNew;
import com.quatatra.grabcab.view.ScheduleRequest;
import com.quatatra.grabcab.view.UserInformation;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    TextView txtX;
    TextView txtY;

    /**
     * Latitude and longitude as text; they stay empty until GPSTracker reports a fix, and
     * callServiceGetCabsAround sends whatever they hold at that moment.
     */
    String loc_X = "";
    String loc_Y = "";
    Button requestCab;
    Button scheduleRequestCab;
    Button requestTrip;
    GPSTracker gps;


    LocationManager locationManager;
    LoaderManager loaderManager;
    CurrentLocation locatioUser;
    /**
     * Reused by every getCabsAround reply; it is cleared before each refill and created as an
     * ArrayList, so the cast to ArrayList when bundling it succeeds.
     */
    List<Cabs> cabs = new ArrayList<Cabs>();
    List<Cabs> cabsList;
    /**
     * Value of the reply's "nb" field, kept as text and forwarded unchanged as the "nb" extra to
     * GetCabsAround.
     */
    String nb;

    TextView btbMyAccount;
    /**
     * Shared by two preference files in onCreate: first ProfilePhoto, then userInformation, which
     * it still points to afterwards.
     */
    SharedPreferences sharedPreferences;
    ImageView userImageProfile;
    TextView userNameSignIn;
    private String serverUrl;
    TextView phoneCompany;
    /**
     * Input and result of the notify hash, kept as fields and overwritten on every
     * callServiceNotify call.
     */
    String hashInputNotify;
    String hashParameterNotify;
    private static final String TAG = "MyFCMMessagingService";

    private SharedPreferences sharedPreferencesLan;
    /**
     * The "en" default is overwritten in onCreate by the stored value, which falls back to an
     * empty string when no language was saved.
     */
    private String lan = "en";
    private ChangeLanguge changeLanguge;

    /**
     * Runs after onCreate and whenever the user comes back. It reloads the profile photo so a
     * picture changed on another screen shows up, and it requests pending notifications on every
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
        String imagePreference = getSharedPreferences("ProfilePhoto", MODE_PRIVATE).getString("imagePreferance", "");
        // An empty string means no photo is saved, so the image set in onCreate stays.
        if (!imagePreference.equals("")) {
            userImageProfile.setImageBitmap(decodeBase64(imagePreference));
        }
        // The flag is static and belongs to GPSTracker, which raises it when location settings
        // were opened. Finishing and restarting this activity with the same intent rebuilds the
        // screen with the new settings. Clearing the flag afterwards stops the next resume from
        // restarting again.
        if (GPSTracker.isFromSetting) {
            Dashboard.this.finish();
            startActivity(this.getIntent());
            if (gps.canGetLocation()) {
                loc_X = String.valueOf(gps.getLatitude());
                loc_Y = String.valueOf(gps.getLongitude());
            }
            GPSTracker.isFromSetting = false;
        }
        callServiceNotify();
    }

    /**
     * Both annotations cover the Lollipop-only window transition set up below.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(getApplicationContext());

        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "");
        // The language is applied before setContentView so the layout inflates with the chosen
        // locale's strings.
        changeLanguge.changeLan(getApplicationContext(), lan);

        setContentView(R.layout.activity_dashboard);

        setupWindowAnimations();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is a fixed English string, so it does not follow the language chosen above.
        getSupportActionBar().setTitle("DashBoard");

        serverUrl = getResources().getString(R.string.server_url);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home icon to the drawer; syncState draws the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Header views come from the first header (index 0) of the navigation view, not from the
        // activity layout.
        userNameSignIn = navigationView.getHeaderView(0).findViewById(R.id.userNameSignIn);
        userImageProfile = navigationView.getHeaderView(0).findViewById(R.id.userImageProfile);


        sharedPreferences = getSharedPreferences("ProfilePhoto", MODE_PRIVATE);
        // The key is spelled "imagePreferance" here and in onResume; writers of the photo must use
        // the same spelling.
        String imagePreference = sharedPreferences.getString("imagePreferance", "");

        if (imagePreference.equals("")) {
            userImageProfile.setImageResource(R.drawable.default_user);
        } else {
            userImageProfile.setImageBitmap(decodeBase64(imagePreference));
        }

        sharedPreferences = getSharedPreferences("userInformation", MODE_PRIVATE);
        String name = sharedPreferences.getString("name", "");
        userNameSignIn.setText(name.toString());

        navigationView.setNavigationItemSelectedListener(this);
        txtX = findViewById(R.id.txtLocationX);
        txtY = findViewById(R.id.txtLocationY);

        // The tracker is kept in a field because onResume and onBackPressed read it again after a
        // return from location settings.
        gps = new GPSTracker(this);

        // With no fix, loc_X and loc_Y stay empty strings and the loader is left as it is.
        if (gps.canGetLocation()) {
            loc_X = String.valueOf(gps.getLatitude());
            loc_Y = String.valueOf(gps.getLongitude());
            loaderManager.dismissStartLoader();
        }


        Log.i("Location user X:  ", txtX.getText().toString());
        Log.i("Location user Y:  ", txtY.getText().toString());


        requestCab = findViewById(R.id.requestCab);
        scheduleRequestCab = findViewById(R.id.requestCabSchedule);
        requestTrip = findViewById(R.id.requestTrip);
        // Tapping this button runs the cab search with the coordinates read so far.
        requestCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceGetCabsAround();
            }
        });

        requestCab.setVisibility(View.GONE);
        goToSchedualRequestCab();
        goToRequestTrip();

        phoneCompany = findViewById(R.id.phoneCompany);
        phoneCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // confirms the call and no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneCompany.getText().toString()));
                startActivity(callIntent);
            }
        });
    }

    /**
     * Turns a Base64 string (Base64.DEFAULT flags) back into bytes and decodes them as an image.
     * BitmapFactory returns null when the bytes are not a readable image, and Base64.decode throws
     * IllegalArgumentException on malformed text.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Back first closes an open drawer instead of leaving the screen. The restart check that
     * follows runs in both cases, just as in onResume.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        if (GPSTracker.isFromSetting) {
            Dashboard.this.finish();
            startActivity(this.getIntent());
            if (gps.canGetLocation()) {
                loc_X = String.valueOf(gps.getLatitude());
                loc_Y = String.valueOf(gps.getLongitude());
            }
            GPSTracker.isFromSetting = false;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The screens opened here are started from the application context without passing any data.
     * Each choice, including items with no screen, then closes the drawer. Returning false tells
     * NavigationView not to mark the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.payment) {

            Intent nextScreen = new Intent(getApplicationContext(), Payment.class);
            startActivity(nextScreen);

        } else if (id == R.id.myAccount) {
            Intent nextScreen = new Intent(getApplicationContext(), UserInformation.class);
            startActivity(nextScreen);

        } else if (id == R.id.history) {
            Intent nextScreen = new Intent(getApplicationContext(), History.class);
            startActivity(nextScreen);

        } else if (id == R.id.promotins) {
            Intent nextScreen = new Intent(getApplicationContext(), Promotins.class);
            startActivity(nextScreen);

        } else if (id == R.id.inviteFriends) {

        } else if (id == R.id.settings) {

        } else if (id == R.id.support) {
            Intent nextScreen = new Intent(getApplicationContext(), HelpAndSupport.class);
            startActivity(nextScreen);

        } else if (id == R.id.addLocation) {
            Intent nextScreen = new Intent(getApplicationContext(), FavoritePlaceActivity.class);
            startActivity(nextScreen);

        } else if (id == R.id.nav_report) {
            Intent nextScreen = new Intent(getApplicationContext(), Reporting.class);
            startActivity(nextScreen);
        } else if (id == R.id.notify) {
            Intent nextScreen = new Intent(getApplicationContext(), Notify.class);
            startActivity(nextScreen);
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return false;
    }

    /**
     * Shows the loader, then posts the current coordinates with a hash to getCabsAround. The reply
     * is handled on Ion's callback, and the loader is dismissed on every path through it.
     */
    public void callServiceGetCabsAround() {
        loaderManager.showStartLoader(this);
        // The hash input is the latitude text, then the longitude text, then a fixed suffix, with
        // no separator. For loc_X "33.5" and loc_Y "36.3" the MD5 is taken over "33.536.3"
        // followed by the suffix.
        String loc_XYhash = loc_X.toString() + loc_Y.toString() + "HASH_SALT_PLACEHOLDER";
        String hashLoc_XY = new MD5EHash().MD5(loc_XYhash);

        // The 15000 ms timeout applies to the request; a timeout arrives as a non-null exception
        // in onCompleted.
        Ion.with(getApplicationContext())
                .load(serverUrl + "/getCabsAround")
                .setTimeout(15000)
                .setBodyParameter("loc_lat", loc_X.toString())
                .setBodyParameter("loc_long", loc_Y.toString())
                .setBodyParameter("hash", hashLoc_XY.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                // "nb" and "cabs" are read before status is checked, so any reply
                                // missing either lands in the JSONException branch and shows the
                                // connection-error toast, whatever its status.
                                JSONObject jsonObject = new JSONObject(result.toString());
                                nb = jsonObject.getString("nb");
                                JSONArray cabsArr = jsonObject.getJSONArray("cabs");
                                Log.i("Cabs", jsonObject.toString());
                                String status = jsonObject.getString("status");
                                if (status.equals("success")) {
                                    // Clearing first keeps cabs from an earlier tap out of the new
                                    // list.
                                    cabs.clear();
                                    Cabs cab;
                                    for (int i = 0; i < cabsArr.length(); i++) {
                                        cab = new Cabs();
                                        JSONObject cabJsonObject = cabsArr.getJSONObject(i);
                                        Log.i("cabJsonObject", cabJsonObject.toString());
                                        cab.setId(cabJsonObject.getString("id"));
                                        cab.setName(cabJsonObject.getString("name"));
                                        cab.setLoc_lat(cabJsonObject.getString("loc_lat"));
                                        cab.setLoc_long(cabJsonObject.getString("loc_long"));
                                        cab.setNext_lat(cabJsonObject.getString("next_lat"));
                                        cab.setNext_long(cabJsonObject.getString("next_long"));
                                        cab.setStatus(cabJsonObject.getString("status"));
                                        cab.setDistance(cabJsonObject.getString("distance"));
                                        cabs.add(cab);

                                    }

                                    // open the cabs-around screen with the cabs list
                                    if (cabs.size() > 0) {
                                        Intent itemIntent = new Intent();
                                        Bundle bundle = new Bundle();
                                        // The whole list goes in a bundle under "cabs", and the
                                        // count under "nb"; GetCabsAround reads both.
                                        bundle.putParcelableArrayList("cabs", (ArrayList<? extends Parcelable>) cabs);
                                        itemIntent.putExtras(bundle);
                                        itemIntent.putExtra("nb", nb);

                                        itemIntent.setClass(getApplicationContext(), GetCabsAround.class);
                                        startActivity(itemIntent);
                                        Log.i("CabsList", cabs.toString());
                                    }

                                } else if (status.equals("fail")) {
                                    {
                                        Log.i("status", status.toString());
                                        String e_code = jsonObject.getString("e_code");
                                        String e_desc = jsonObject.getString("e_desc");
                                        Log.i("e_codeaaa", e_code.toString());
                                        Log.i("e_descaaa", e_desc.toString());

                                        // Only codes "1" and "2" show the server's description.
                                        // Any other failure code is only logged.
                                        if (e_code.equals("1")) {
                                            Toast.makeText(Dashboard.this.getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                        } else if (e_code.equals("2")) {
                                            Toast.makeText(Dashboard.this.getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            } catch (JSONException e1) {
                                loaderManager.dismissStartLoader();
                                e1.printStackTrace();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // A network error or timeout dismisses the loader and shows the same
                            // connection-error toast as a reply that cannot be parsed.
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            Log.d("ERROR", "Dashboard.java:callServiceGetCabsAround");
                        }
                    }
                });

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        // A one-second slide is used as the exit transition when this window gives way to another
        // activity.
        Slide slide = new Slide();
        slide.setDuration(1000);
        getWindow().setExitTransition(slide);
    }


    /**
     * Only installs the click listener; it is called once from onCreate after the button is found.
     */
    public void goToSchedualRequestCab() {
        scheduleRequestCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scheduleCab = new Intent(getApplicationContext(), ScheduleRequest.class);
                startActivity(scheduleCab);
            }
        });
    }

    public void goToRequestTrip() {
        requestTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent requestTripIntent = new Intent(getApplicationContext(), RequestTripNew.class);
                startActivity(requestTripIntent);
            }
        });
    }

    /**
     * Posts this device's token, hashed with MD5 and no suffix, to the notify endpoint. On success
     * it hands the notes array to HelperNotifications along with two new empty lists. Called from
     * onResume, so it runs each time the screen returns.
     */
    public void callServiceNotify() {

        String token = new MyToken(this).getToken();
        hashInputNotify = token.toString();
        hashParameterNotify = new MD5EHash().MD5(hashInputNotify);
        // The URL is read again here, so this method does not depend on onCreate having set the
        // field.
        serverUrl = getResources().getString(R.string.server_url);
        Log.d(TAG, "calling service");

        Ion.with(getApplicationContext())
                .load(serverUrl + "/notify")
                .setTimeout(15000)
                .setBodyParameter("token", token.toString())
                .setBodyParameter("hash", hashParameterNotify.toString())
                .asString(Charset.defaultCharset())
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d(TAG, "receiving result");
                        if (e == null) {
                            try {
                                Log.d(TAG, "res:" + result.toString());
                                JSONObject jsonObject = new JSONObject(result.toString());
                                String status = jsonObject.getString("status");
                                Log.d(TAG, "status:" + status.toString());
                                if (status.equals("success")) {
                                    JSONArray notes = jsonObject.getJSONArray("notes");
                                    Log.d(TAG, "success: " + notes.length());
                                    ArrayList<String> noteIds = new ArrayList<>();
                                    ArrayList<Notes> notesList = new ArrayList<>();
                                    new HelperNotifications(getApplicationContext()).handleReceivedNotifications(notes, notesList, noteIds);
                                } else if (status.equals("fail")) {
                                    String e_code = jsonObject.getString("e_code");
                                    String e_desc = jsonObject.getString("e_desc");
                                    // Only codes "0" and "3" show the server's description; other
                                    // failure codes are ignored.
                                    if (e_code.equals("0")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("3")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            // A network failure shows a toast, and since this runs on every resume
                            // it can appear each time the screen returns while offline.
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            Log.d("ERROR", "Dashboard.java:callServiceNotify");
                        }
                    }
                });

    }

}
