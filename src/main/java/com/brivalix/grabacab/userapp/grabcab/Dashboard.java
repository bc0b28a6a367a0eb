/*
 * Main rider screen. onCreate applies the saved language, builds the toolbar and navigation
 * drawer, fills the drawer header from the stored profile photo and name, reads a GPS fix into
 * loc_X/loc_Y, and wires the buttons that open other screens. onResume records the activity in
 * AppSettings.currentActivity, restarts the activity once after a return from location settings,
 * and calls callServiceNotify every time. callServiceNotify posts the device token and its MD5 to
 * /notify and hands any returned notes to HelperNotifications. callServiceGetCabsAround posts the
 * stored coordinates with a hash to /getCabsAround, fills the shared cabs list and passes it, with
 * the nb value, to GetCabsAround; both requests are asynchronous Ion calls handled in callbacks.
 */
package com.brivalix.grabacab.userapp.grabcab;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.CurrentLocation;
import com.brivalix.grabacab.userapp.grabcab.Utils.GPSTracker;
import com.brivalix.grabacab.userapp.grabcab.Utils.HelperNotifications;
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.brivalix.grabacab.userapp.grabcab.model.Cabs;
import com.brivalix.grabacab.userapp.grabcab.model.Notes;
import com.brivalix.grabacab.userapp.grabcab.view.FavoritePlaceActivity;
import com.brivalix.grabacab.userapp.grabcab.view.GetCabsAround;
import com.brivalix.grabacab.userapp.grabcab.view.HelpAndSupport;
import com.brivalix.grabacab.userapp.grabcab.view.History;
import com.brivalix.grabacab.userapp.grabcab.view.Notify;
import com.brivalix.grabacab.userapp.grabcab.view.Payment;
import com.brivalix.grabacab.userapp.grabcab.view.Promotins;
import com.brivalix.grabacab.userapp.grabcab.view.Reporting;
import com.brivalix.grabacab.userapp.grabcab.view.RequestTripNew;
import com.brivalix.grabacab.userapp.grabcab.view.ScheduleRequest;
import com.brivalix.grabacab.userapp.grabcab.view.UserInformation;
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
        implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * txtX and txtY are only read for the log lines in onCreate; the coordinates actually sent
     * come from loc_X and loc_Y.
     */
    TextView phoneCompany,txtX,txtY,userNameSignIn,btbMyAccount;
    ImageView userImageProfile;
    GPSTracker gps;
    CurrentLocation locatioUser;
    LocationManager locationManager;
    SharedPreferences sharedPreferences;
    Button requestCab,scheduleRequestCab,requestTrip;
    /**
     * The "en" default is replaced in onCreate by the stored value, which is the empty string when
     * no language was ever saved.
     */
    private String serverUrl,lan="en";
    /**
     * Cleared and refilled on each successful /getCabsAround response, then handed whole to
     * GetCabsAround; it is created as an ArrayList, which is what lets the cast in
     * putParcelableArrayList succeed.
     */
    List<Cabs> cabs = new ArrayList<Cabs>();
    List<Cabs>cabsList;
    /**
     * loc_X holds latitude and loc_Y longitude as strings; both stay empty until a GPS fix is
     * read.
     */
    String loc_X = "";
    String loc_Y = "";
    /**
     * Raw "nb" value from the last cabs response, forwarded unchanged as an intent extra.
     */
    String nb;
    LoaderManager loaderManager;
    private static final String TAG = "MyFCMMessagingService";
    /**
     * hashInputNotify is the token alone and hashParameterNotify its MD5; both are recomputed on
     * every callServiceNotify call.
     */
    String hashInputNotify, hashParameterNotify;
    private ChangeLanguge changeLanguge;
    private SharedPreferences sharedPreferencesLan;

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this instance as the current activity each time it comes to the front, so the
        // value follows whichever screen resumed last.
        AppSettings.currentActivity=this;
        // isFromSetting marks a return from the location settings screen: the activity finishes
        // and relaunches with its own intent so that onCreate reads GPS again, and the flag is
        // cleared so the next resume does not restart again. The coordinates read inside this
        // branch land on the instance being finished; the new instance reads its own in onCreate.
        if (GPSTracker.isFromSetting){
            this.finish();
            startActivity(getIntent());
            if (gps.canGetLocation()) {
                loc_X = String.valueOf(gps.getLatitude());
                loc_Y = String.valueOf(gps.getLongitude());
            }
            GPSTracker.isFromSetting=false;
        }
        // Runs on every resume, including the resume that happens just before the restart branch
        // finishes the activity.
        callServiceNotify();
    }

    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize firebase
        FirebaseApp.initializeApp(getApplicationContext());

        //load shared preferences
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        // The language is applied before setContentView, so the layout is inflated after the
        // locale change.
        lan= sharedPreferencesLan.getString("lan","");
        ChangeLanguge.changeLan(getApplicationContext(),lan);

        setContentView(R.layout.activity_dashboard);
        // setupWindowAnimations needs API 21, which is why onCreate carries the same RequiresApi
        // annotation.
        setupWindowAnimations();
        //tool bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //set tool bar title
        getSupportActionBar().setTitle("DashBoard");

        // Base address for both endpoints; each request appends its own path such as
        // "/getCabsAround".
        serverUrl=getResources().getString(R.string.server_url);

        // draw menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        //getting the values from the nav header
        userNameSignIn=navigationView.getHeaderView(0).findViewById(R.id.userNameSignIn);
        userImageProfile = navigationView.getHeaderView(0).findViewById(R.id.userImageProfile);
        //read shared preferences
        sharedPreferences = getSharedPreferences("ProfilePhoto", Context.MODE_PRIVATE);
        // The profile photo is stored as a Base64 string; an empty value means no photo was saved,
        // and the default drawable is shown.
        String imagePrefer = sharedPreferences.getString("imagePreferance","");
        if (imagePrefer.equals("")){
            userImageProfile.setImageResource(R.drawable.default_user);
        }else{
            userImageProfile.setImageBitmap(decodeBase64(imagePrefer));
        }
        // The same field is reused for a second preferences file, so from here on
        // sharedPreferences points at "userInformation", not "ProfilePhoto".
        sharedPreferences =  getSharedPreferences("userInformation", Context.MODE_PRIVATE);
        String name =sharedPreferences.getString("name","");
        //set user name to the header
        userNameSignIn.setText(name.toString());
        navigationView.setNavigationItemSelectedListener(this);
        //getting the coordinates of the customer
        txtX = findViewById(R.id.txtLocationX);
        txtY = findViewById(R.id.txtLocationY);
        // dismissStartLoader is called here only when a location is available; without a fix loc_X
        // and loc_Y stay empty.
        gps = new GPSTracker(this);
             if (gps.canGetLocation()) {
                 loc_X = String.valueOf(gps.getLatitude());
                 loc_Y = String.valueOf(gps.getLongitude());
                 LoaderManager.dismissStartLoader();
             }

        // These log the text of the two views, not the GPS values just read.
        Log.i("Location user X:  ", txtX.getText().toString());
        Log.i("Location user Y:  ", txtY.getText().toString());

        //get id from buttons in dashboard page
        requestCab=findViewById(R.id.requestCab);
         scheduleRequestCab=findViewById(R.id.requestCabSchedule);
        requestTrip=findViewById(R.id.requestTrip);
        //call getCabs Service
        requestCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceGetCabsAround();
         }
      });
        // The button is hidden right after its listener is attached, so callServiceGetCabsAround
        // cannot be started from it while it stays hidden.
        requestCab.setVisibility(View.GONE);
        phoneCompany=findViewById(R.id.phoneCompany);
        //call to company in customer server
        phoneCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number shown in phoneCompany already
                // filled in; it does not place the call.
                i.setData(Uri.parse("tel:" + phoneCompany.getText().toString()));
                startActivity(i);
            }
        });
        //calling methods
        goToSchedualRequestCab();
        goToRequestTrip();
    }

    public static Bitmap decodeBase64(String input) {
        // Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already closed does the
        // default back handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
                super.onBackPressed();
        }
        // This check runs whether or not the drawer was open, and restarts the activity the same
        // way onResume does.
        if (GPSTracker.isFromSetting){
            this.finish();
            startActivity(getIntent());
            if (gps.canGetLocation()) {
                loc_X = String.valueOf(gps.getLatitude());
                loc_Y = String.valueOf(gps.getLongitude());
            }
            GPSTracker.isFromSetting=false;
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        //menu item selection
        if (id == R.id.payment) {
            // Each recognised item starts its own screen; inviteFriends and settings do nothing,
            // but the drawer is still closed below.
            Intent i = new Intent(getApplicationContext(), Payment.class);
            startActivity(i);
        } else if (id == R.id.myAccount) {
            Intent i = new Intent(getApplicationContext(), UserInformation.class);
            startActivity(i);
        }
                else if (id == R.id.history) {
            Intent i = new Intent(getApplicationContext(), History.class);
            startActivity(i);
        } else if (id == R.id.promotins) {
            Intent i = new Intent(getApplicationContext(), Promotins.class);
            startActivity(i);
        } else if (id == R.id.inviteFriends) {

        } else if (id == R.id.settings) {

        } else if (id == R.id.support) {
            Intent i = new Intent(getApplicationContext(), HelpAndSupport.class);
            startActivity(i);
        }
                else if (id == R.id.addLocation) {
            Intent intent =new Intent(getApplicationContext(), FavoritePlaceActivity.class);
            startActivity( intent);
        } else if (id == R.id.nav_report) {
            Intent i = new Intent(getApplicationContext(), Reporting.class);
            startActivity(i);
        }else if (id==R.id.notify){
            Intent intent =new Intent(getApplicationContext(), Notify.class);
            startActivity( intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false means the tapped item is not shown as the selected item in the drawer.
        return false;
    }

    public void callServiceGetCabsAround() {

        // The loader shown here is dismissed in each callback branch: before parsing a response,
        // on a JSONException, and on a network error.
        LoaderManager.showStartLoader(Dashboard.this);
        // set parameters
        String input = loc_X.toString() + loc_Y.toString()+"HASH_SALT_PLACEHOLDER";
        String md5Hash = new MD5EHash().MD5(input);

        //setup ION to connecting with server
        Ion.with(getApplicationContext())
                .load(serverUrl+"/getCabsAround")
                .setTimeout(15000)
                .setBodyParameter("loc_lat",loc_X.toString())
                .setBodyParameter("loc_long",loc_Y.toString())
                .setBodyParameter("hash", md5Hash.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            try {
                                LoaderManager.dismissStartLoader();
                                JSONObject res = new JSONObject(result.toString());
                                // nb and the cabs array are read before status is checked, so a
                                // response that lacks either key goes straight to the
                                // JSONException catch and shows no message.
                                nb=res.getString("nb");
                                 JSONArray cabsArr = res.getJSONArray("cabs");
                                Log.i("Cabs",res.toString());
                                String status = res.getString("status");
                                if(status.equals("success")) {
                                     // Clearing first stops repeated requests from piling up cabs
                                     // from earlier responses.
                                     Dashboard.this.cabs.clear();
                                     for (int i = 0; i < cabsArr.length(); i++) {
                                         Cabs cab = new Cabs();
                                         JSONObject cabJsonObject = cabsArr.getJSONObject(i);
                                         Log.i("cabJsonObject",cabJsonObject.toString());
                                         cab.setId(cabJsonObject.getString("id"));
                                         cab.setName(cabJsonObject.getString("name"));
                                         cab.setLoc_lat(cabJsonObject.getString("loc_lat"));
                                         cab.setLoc_long(cabJsonObject.getString("loc_long"));
                                         cab.setNext_lat(cabJsonObject.getString("next_lat"));
                                         cab.setNext_long(cabJsonObject.getString("next_long"));
                                         cab.setStatus(cabJsonObject.getString("status"));
                                         cab.setDistance(cabJsonObject.getString("distance"));
                                         Dashboard.this.cabs.add(cab);
                                     }
                                    // A success with an empty cabs array opens nothing and shows
                                    // no message.
                                    if(cabs.size()>0){
                                        Intent i=new Intent();
                                        Bundle bundle=new Bundle();
                                        bundle.putParcelableArrayList("cabs",(ArrayList<? extends Parcelable>)cabs);
                                        i.putExtras(bundle);
                                        i.putExtra("nb",nb);
                                        i.setClass(getApplicationContext(), GetCabsAround.class);
                                        startActivity(i);
                                        Log.i("CabsList",cabs.toString());
                                    }
                                }else if(status.equals("fail")) {
                                    Log.i("status",status.toString());
                                    String e_code = res.getString("e_code");
                                    String e_desc = res.getString("e_desc");
                                    Log.i("e_codeaaa",e_code.toString());
                                    Log.i("e_descaaa",e_desc.toString());
                                    // Only e_code "1" and "2" show e_desc to the user; any other
                                    // code is only logged.
                                    if (e_code.equals("1")) {
                                     Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    } else if (e_code.equals("2")) {
                                        Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e1) {
                                LoaderManager.dismissStartLoader();
                                e1.printStackTrace();
                            }
                        } else {
                            // Reached on network errors and timeouts; the user sees the generic
                            // connection_error text.
                            LoaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(),R.string.connection_error,Toast.LENGTH_LONG).show();
                            Log.d("ERROR","Dashboard.java:callServiceGetCabsAround");
                        }
                    }
                });
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        // Sets a one-second Slide as this window's exit transition.
        Slide slide = new Slide();
        slide.setDuration(1000);
        getWindow().setExitTransition(slide);

    }

    public void goToSchedualRequestCab(){
        // Opens ScheduleRequest with no extras; nothing from this screen is passed along.
        scheduleRequestCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent intent=new Intent(getApplicationContext(),ScheduleRequest.class);
                    startActivity(intent);
            }
        });
    }

    public void goToRequestTrip()
    {
        // Opens RequestTripNew with no extras; the coordinates read in onCreate are not passed.
        requestTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(), RequestTripNew.class);
                startActivity(intent);
            }
        });
    }
                //call server to get notifications
                public void callServiceNotify() {
                    // The notify hash covers the token alone, with no salt or location, so the
                    // server receives the token together with its MD5.
                    MyToken myToken=new MyToken(this);
                    String token=myToken.getToken();
                    hashInputNotify=token.toString();
                    hashParameterNotify=new MD5EHash().MD5(hashInputNotify);
                    // serverUrl is read from resources again on each call rather than relying on
                    // the value set in onCreate.
                    serverUrl=getResources().getString(R.string.server_url);
                        Log.d(TAG,"calling service");

                    Ion.with(getApplicationContext())
                            .load(serverUrl+"/notify")
                            .setTimeout(15000)
                            .setBodyParameter("token",  token.toString())
                            .setBodyParameter("hash", hashParameterNotify.toString())
                            .asString(Charset.defaultCharset())
                            .setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String result) {
                                    Log.d(TAG,"receiving result");
                                    if (e == null) {
                                        try {
                                            Log.d(TAG,"res:"+result.toString());
                                            JSONObject json = new JSONObject(result.toString());
                                            String status=json.getString("status");
                                            Log.d(TAG,"status:"+status.toString());
                                            if(status.equals("success")){
                                                JSONArray jArray = json.getJSONArray("notes");
                                                Log.d(TAG,"success: "+jArray.length());

                                                // Fresh empty lists are created on each successful
                                                // response and passed to the helper together with
                                                // the raw notes array.
                                                ArrayList<String> noteIds = new ArrayList<>();
                                                ArrayList<Notes> notes = new ArrayList<Notes>();

                                                //extract the received notifications
                                                HelperNotifications helperNotifications = new HelperNotifications(getApplicationContext());
                                                helperNotifications.handleReceivedNotifications(jArray,notes,noteIds);
                                            }else if(status.equals("fail")){
                                                String errorCode = json.getString("e_code");
                                                String errorDesc = json.getString("e_desc");
                                                // Only error codes "0" and "3" show their
                                                // description; other fail codes pass silently.
                                                if (errorCode.equals("0")) {
                                                    Toast.makeText(getApplicationContext(), errorDesc.toString(), Toast.LENGTH_LONG).show();
                                                } else if (errorCode.equals("3")) {
                                                    Toast.makeText(getApplicationContext(), errorDesc.toString(), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }else {
                                        // Unlike the cabs request, no loader is shown for this
                                        // call, so a failure only shows the connection_error
                                        // toast.
                                        Toast.makeText(getApplicationContext(),R.string.connection_error,Toast.LENGTH_LONG).show();
                                        Log.d("ERROR","Dashboard.java:callServiceNotify");
                                    }
                                }
                            });
                }
            }
