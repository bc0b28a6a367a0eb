/*
 * Runs a taxi booking screen as a three-step flow tracked by current_step: pick a pickup point,
 * pick a destination, then choose a car, time, payment and rider count from prices quoted by the
 * server. Points come from place autocomplete, favorite places passed in the launching intent, the
 * GPS fix or the map's camera centre. Each confirmed point is written as strings to the selectFrom
 * and selectTo shared preferences. callServiceGetPrices reads those preferences, posts them with
 * an MD5 hash, draws the route and opens the confirmation sheet, where calculatePrices rescales
 * the quotes for round trips and night hours. callServiceConfirm posts the booking, stores it in
 * the local database and opens its details.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brivalix.grabacab.userapp.grabcab.Dashboard;
import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManagerPayment;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBMangerPlace;
import com.brivalix.grabacab.userapp.grabcab.Utils.DirectionsJSONParser;
import com.brivalix.grabacab.userapp.grabcab.Utils.FavoritePlace;
import com.brivalix.grabacab.userapp.grabcab.Utils.GPSTracker;
import com.brivalix.grabacab.userapp.grabcab.Utils.HelperPaymentAccounts;
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.brivalix.grabacab.userapp.grabcab.Utils.Payment;
import com.brivalix.grabacab.userapp.grabcab.Utils.UpdateMapAfterUserInterection;
import com.brivalix.grabacab.userapp.grabcab.model.Prices;
import com.brivalix.grabacab.userapp.grabcab.model.RequestTaxi;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTripNew extends AppCompatActivity implements OnMapReadyCallback, UpdateMapAfterUserInterection {

    /**
     * Request code passed to requestPermissions in enableMyLocationIfPermitted.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    SupportMapFragment mapFragment;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentSource;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentDest;
    Button cancelBtn, doneBtn, cancelBtnCallService, doneBtnToCallService;
    View alertLayoutComfirmToCallService, alertLayoutComfirm;
    BottomSheetMenuDialog bottomSheetMenuDialogComfirmToCallService, bottomSheetMenuDialogComfirm;
    GoogleMap mMap;
    /**
     * selectFrom and selectTo preferences hold the confirmed pickup and destination as strings;
     * the other handles re-open or clear the same two files.
     */
    SharedPreferences sharedSelectFrom, sharedSelectTo, getSharedSelectFrom, getSharedSelectTo, sharedPreferencesFromDelet, sharedPreferencesToDelet;
    /**
     * In every use here the x values hold latitude and the y values hold longitude, for the user's
     * GPS fix, the pickup and the destination.
     */
    Double loc_x_user, loc_y_user, loc_x_from, loc_y_from, loc_x_to, loc_y_to;
    private GPSTracker gps;
    /**
     * current is the GPS fix set in onMapReady; sourceTrip and destTrip stay null until a point is
     * chosen, and the done button uses that null to decide what to do.
     */
    LatLng current, sourceTrip, destTrip;
    /**
     * Price of the chosen car type, parsed from its label text in callServiceConfirm and sent to
     * the server as the price.
     */
    private double calculatPrice;
    /**
     * Filled by callServiceConfirm before the confirm request so the success callback can save the
     * same values through insertToDB.
     */
    private RequestTaxi newRequestTaxi;
    LoaderManager loaderManager;
    String tokenDevice;
    String serverUrl;
    /**
     * Route endpoints from the last drawPath call; drawPath uses its size to decide whether to
     * clear the map first.
     */
    ArrayList<LatLng> markerPoints;
    ImageView selectFavoruitPlaceRequestTaxi_source, selectFavoruitPlaceRequestTaxi_dest;
    private FavoritePlace favoritePlaceSource;
    private FavoritePlace favoritePlaceDest;
    private ArrayList<FavoritePlace> favoritePlaceArrayList;
    private DBMangerPlace dbMangerPlace;
    private DBManager dbManager;
    private ChangeLanguge changeLanguge;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    /**
     * Step codes for current_step, in flow order: pickup selection, destination selection, then
     * price and confirmation.
     */
    private final int SELECTING_FROM = 1;
    private final int SELECTING_TO = 2;
    private final int SELECTING_PRICE = 3;

    /**
     * Read by the done, cancel and map-interaction handlers and by updateMapMarkers to decide
     * which point is being edited and which markers to draw.
     */
    private int current_step;

    /**
     * Publishes this activity through the static AppSettings.currentActivity each time it comes to
     * the foreground, so code elsewhere can reach the visible screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = RequestTripNew.this;
    }

    /**
     * Builds the whole screen before any user input: language and toolbar, the two place search
     * fragments with only the pickup one visible, the confirmation sheet's views and listeners,
     * the payment spinner and the car type icons. The map arrives later through onMapReady, so
     * mMap stays null until then. Listeners on the sheet are wired here although the sheet itself
     * is created at the very end, which is fine because no click can arrive before onCreate
     * returns.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Shared to assign language
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        // The saved language code, defaulting to en, is applied before setContentView so the
        // inflated layout picks up the matching resources.
        lan = sharedPreferencesLan.getString("lan", "en");
        ChangeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_request_trip_new);
        //End


        Toolbar toolbar = findViewById(R.id.request_trip_toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so this order
        // matters for the calls below.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(Html.fromHtml("<small>" + getString(R.string.RequestTripTitle) + "</small>"));


        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        //Back button arrow direction depends on the language
        if (lan.equals("en")) {
            // For English the back image is used, for any other language the forward arrow, so the
            // arrow points toward the start of the reading direction; both are tinted with
            // colorPrimaryDark.
            Drawable drawable = getResources().getDrawable(R.drawable.back_button_image);
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_forward);
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
        //End

        current_step = SELECTING_FROM;

        // Kept for the whole activity and written by selectToFromAndClickDone and onMapReady.
        sharedSelectFrom = getSharedPreferences("selectFrom", MODE_PRIVATE);
        sharedSelectTo = getSharedPreferences("selectTo", MODE_PRIVATE);

        LayoutInflater inflater = getLayoutInflater();
        // Both layouts are inflated without a parent because they are later placed inside bottom
        // sheet dialogs; the views below are looked up inside them, not in the activity layout.
        alertLayoutComfirmToCallService = inflater.inflate(R.layout.comfirm_cancel_dialog, null);
        alertLayoutComfirm = inflater.inflate(R.layout.layout_comfirm2, null);

        markerPoints = new ArrayList<LatLng>();
        serverUrl = this.getResources().getString(R.string.server_url);
        MyToken myToken = new MyToken(this);
        // The device token is sent as the token parameter in both server requests and is the first
        // part of both hash inputs.
        tokenDevice = myToken.getToken();

        dbManager = new DBManager(getApplicationContext());

        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.requestTripMap);
        // The map is delivered asynchronously to onMapReady, which is the only place mMap is
        // assigned.
        mapFragment.getMapAsync(this);

        // Retrieve a PlaceAutocompleteFragment.
        placeAutocompleteFragmentSource = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi);
        // Styles both search boxes and limits their suggestions to one country code.
        setSearchTextShape(placeAutocompleteFragmentSource, getString(R.string.select_from));


        placeAutocompleteFragmentDest = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi_dest);

        setSearchTextShape(placeAutocompleteFragmentDest, getString(R.string.select_to));

        // Picking a pickup place clears the map through updateMapMarkers, then stores the
        // coordinates and name and drops a marker there; nothing is saved to preferences until the
        // done button is pressed.
        placeAutocompleteFragmentSource.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                updateMapMarkers();

                loc_x_from = place.getLatLng().latitude;
                loc_y_from = place.getLatLng().longitude;
                sourceTrip = new LatLng(loc_x_from, loc_y_from);
                strFrom = (String) place.getName();
                mMap.moveCamera(CameraUpdateFactory.newLatLng(sourceTrip));
                MarkerOptions markerOption = new MarkerOptions().position(sourceTrip)
                        .title("Pickup Location: " + strFrom);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
                mMap.addMarker(markerOption);
            }

            @Override
            public void onError(Status status) {
            }
        });

        // Same as the pickup listener, but fills destTrip and strTo and labels the marker as the
        // destination.
        placeAutocompleteFragmentDest.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                updateMapMarkers();

                loc_x_to = place.getLatLng().latitude;
                loc_y_to = place.getLatLng().longitude;
                destTrip = new LatLng(loc_x_to, loc_y_to);
                strTo = (String) place.getName();

                mMap.moveCamera(CameraUpdateFactory.newLatLng(destTrip));
                MarkerOptions markerOption = new MarkerOptions().position(destTrip)
                        .title("Destination: " + strTo);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
                mMap.addMarker(markerOption);
            }

            @Override
            public void onError(Status status) {

            }
        });

        // Only the pickup search is visible at first; selectToFromAndClickDone later swaps it for
        // the destination search.
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(placeAutocompleteFragmentDest);
        fragmentTransaction.commit();


        doneBtn = findViewById(R.id.doneBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
        doneBtnToCallService = alertLayoutComfirmToCallService.findViewById(R.id.doneBtnToCallService);
        cancelBtnCallService = alertLayoutComfirmToCallService.findViewById(R.id.cancelBtnCallService);

        // The car type icons, price labels, spinner, radios, date and time fields and buttons
        // below all live in the confirmation sheet layout, not in the activity.
        berlin = alertLayoutComfirm.findViewById(R.id.berline);
        van = alertLayoutComfirm.findViewById(R.id.van);
        vip = alertLayoutComfirm.findViewById(R.id.vip);
        airport = alertLayoutComfirm.findViewById(R.id.airport);

        // car prices..
        priceBirlen = alertLayoutComfirm.findViewById(R.id.priceBirlen);
        priceVan = alertLayoutComfirm.findViewById(R.id.priceVan);
        priceVip = alertLayoutComfirm.findViewById(R.id.priceVip);
        priceAirPort = alertLayoutComfirm.findViewById(R.id.priceAirPort);

        spinnerPayment = alertLayoutComfirm.findViewById(R.id.spinnerId);

        nowRadio = alertLayoutComfirm.findViewById(R.id.nowRadio);
        dateTimeRadio = alertLayoutComfirm.findViewById(R.id.dateTimeRadio);

        selectDate = alertLayoutComfirm.findViewById(R.id.selectDate);
        selectTime = alertLayoutComfirm.findViewById(R.id.selectTime);

        // Toggling the round trip switch reprices immediately, because calculatePrices applies
        // roundTripRate only while the switch is checked.
        twoAwaySwitch = alertLayoutComfirm.findViewById(R.id.twoAwaySwitch);
        twoAwaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Price should update here..
                calculatePrices();
            }
        });
        submit = alertLayoutComfirm.findViewById(R.id.submit);
        canclRequest = alertLayoutComfirm.findViewById(R.id.canclRequest);

        // Favorite Icons view on activity request taxi
        selectFavoruitPlaceRequestTaxi_source = RequestTripNew.this.findViewById(R.id.selectFavoruitPlaceRequestTaxi_source);
        selectFavoruitPlaceRequestTaxi_dest = RequestTripNew.this.findViewById(R.id.selectFavoruitPlaceRequestTaxi_dest);

        // The list is replaced by the database result on the next line, so the empty list only
        // stands if selectAllFavoritePlace returns nothing else.
        favoritePlaceArrayList = new ArrayList<FavoritePlace>();
        dbMangerPlace = new DBMangerPlace(getApplicationContext());
        favoritePlaceArrayList = dbMangerPlace.selectAllFavoritePlace();

        //for Source
        selectFavoruitPlaceRequestTaxi_source.setOnClickListener(new View.OnClickListener() {
            // Opens the favorites screen tagged as a pickup choice; the extras tell that screen
            // which field the chosen place is for.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequestTripNew.this.getApplicationContext(), FavoritePlaceActivity.class);
                intent.putExtra("nameActivity", "RequestTripSource");
                intent.putExtra("source", "source");
                startActivity(intent);
            }
        });
        //end


        // for Dest

        selectFavoruitPlaceRequestTaxi_dest.setOnClickListener(new View.OnClickListener() {
            // Same as the pickup favorite button, tagged for the destination instead.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequestTripNew.this.getApplicationContext(), FavoritePlaceActivity.class);
                intent.putExtra("nameActivity", "RequestTripDest");
                intent.putExtra("dest", "dest");
                startActivity(intent);
            }
        });
        //End


        // payment method

        DBManagerPayment dbManagerPayment = new DBManagerPayment(getApplicationContext());
        // Spinner entries are the stored payment methods, then the corporate accounts from
        // HelperPaymentAccounts, then one default Payment appended last as cash.
        List<Payment> paymentList = dbManagerPayment.selectAllPaymentMethod();
        HelperPaymentAccounts helperPaymentAccounts = new HelperPaymentAccounts(this);

        paymentList.addAll(helperPaymentAccounts.getCorporateAccounts());
        // add cash payment option
        paymentList.add(new Payment());

        // Creating adapter for spinner
        ArrayAdapter<Payment> dataAdapter = new ArrayAdapter<Payment>(this, android.R.layout.simple_spinner_dropdown_item, paymentList);

        // attaching data adapter to spinner
        spinnerPayment.setAdapter(dataAdapter);

        spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The selected entry is later turned into the pay_method string by payment2Str in
            // callServiceConfirm; it becomes null if the selection is cleared.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                payment_method_selected = (Payment) parent.getItemAtPosition(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                payment_method_selected = null;
            }
        });


        // end payment

        nowRadio.setChecked(true);
        // The sheet starts in Now mode, so the date and time fields cannot be tapped until the
        // scheduled option is picked.
        selectDate.setEnabled(false);
        selectTime.setEnabled(false);

        // Choosing Now unchecks the scheduled option by hand, since the two radios are kept
        // exclusive only by these listeners.
        nowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dateTimeRadio.setChecked(false);
                    selectDate.setEnabled(false);
                    selectTime.setEnabled(false);
                    // The Date and Time placeholder texts are what callServiceConfirm tests to
                    // detect an unset pickup time.
                    selectDate.setText("Date");
                    selectTime.setText("Time");
                    nowDateTime = true;
                    calculatePrices();
                }

            }
        });

        // Choosing a scheduled trip pre-fills today's date and a time ten minutes ahead, then
        // reprices with that time.
        dateTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nowRadio.setChecked(false);
                    selectDate.setEnabled(true);
                    selectTime.setEnabled(true);

                    Date myDate = Calendar.getInstance().getTime();
                    @SuppressLint("SimpleDateFormat") String strDate = new SimpleDateFormat("yyyy-MM-dd").format(myDate);
                    selectDate.setText(strDate);

                    long cur_time = Calendar.getInstance().getTimeInMillis();
                    // Add 10 minutes
                    cur_time += 600000;
                    // 600000 ms is ten minutes, so a tap at 14:55 shows 15:05; past 23:50 the time
                    // wraps to the next day while the date field still shows today.
                    Date currentDate = new Date(cur_time);
                    @SuppressLint("SimpleDateFormat") String strTime = new SimpleDateFormat("HH:mm").format(currentDate);

                    selectTime.setText(strTime);
                    nowDateTime = false;
                    calculatePrices();
                }
            }
        });

        // The first tap goes through setDateTrip, which installs a new listener that opens the
        // picker and fires it once.
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateTrip();
            }
        });


        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTimeTrip();
            }
        });


        // color image
        berlin.setImageResource(R.drawable.ic_berlin_red);
        // The Berline icon is highlighted and car_type set to BER as the default, matching the
        // field's initial value.
        car_type = "BER";
        // Each car icon listener resets all four icons to their plain images, highlights its own
        // and sets car_type to the code callServiceConfirm uses to choose a price label.
        van.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                van.setImageResource(R.drawable.ic_van_red);
                berlin.setImageResource(R.drawable.ic_berlin);
                vip.setImageResource(R.drawable.ic_vip);
                airport.setImageResource(R.drawable.ic_airport);
                car_type = "VAN";
            }
        });

        berlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                van.setImageResource(R.drawable.ic_van);
                berlin.setImageResource(R.drawable.ic_berlin_red);
                vip.setImageResource(R.drawable.ic_vip);
                airport.setImageResource(R.drawable.ic_airport);
                car_type = "BER";
            }
        });

        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                van.setImageResource(R.drawable.ic_van);
                berlin.setImageResource(R.drawable.ic_berlin);
                vip.setImageResource(R.drawable.ic_vip_red);
                airport.setImageResource(R.drawable.ic_airport);
                car_type = "VIP";
            }
        });

        airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                van.setImageResource(R.drawable.ic_van);
                berlin.setImageResource(R.drawable.ic_berlin);
                vip.setImageResource(R.drawable.ic_vip);
                airport.setImageResource(R.drawable.ic_airport_red);
                car_type = "AIRPORT";
            }
        });

        // listener for both btns
        doneBtn.setOnClickListener(new View.OnClickListener() {
            // Advances the flow: in the pickup step it confirms the pickup, falling back to the
            // GPS fix; in the destination step it confirms the destination, which also requests
            // prices.
            @Override
            public void onClick(View view) {
                // With neither a chosen point nor a GPS fix, the call with a null location only
                // shows a toast, and the return keeps the step from advancing.
                if (current_step == SELECTING_FROM) {
                    // check if user selected 'from' value
                    if (sourceTrip == null && current == null) {
                        // no GPS fix to fall back on: ask the user to pick a location
                        selectToFromAndClickDone(sourceTrip, "selectFrom");
                        return;
                    }
                    // No place was picked, so the GPS position becomes the pickup and its name
                    // comes from reverse geocoding.
                    if (sourceTrip == null) {
                        loc_x_from = current.latitude;
                        loc_y_from = current.longitude;
                        sourceTrip = new LatLng(loc_x_from, loc_y_from);
                        // resolve the address of the current position
                        strFrom = getAddress(sourceTrip);
                    }
                    // The step must change before updateMapMarkers so the map is redrawn in
                    // destination mode with the pickup marker.
                    selectToFromAndClickDone(sourceTrip, "selectFrom");
                    current_step = SELECTING_TO;
                    updateMapMarkers();
                    // add the marker for pickup
                    MarkerOptions markerOption = new MarkerOptions().position(sourceTrip).title("My Position");
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
                    mMap.addMarker(markerOption);

                } else if (current_step == SELECTING_TO) {
                    // If no destination was chosen destTrip is null and only a toast appears;
                    // otherwise the destination is saved and prices are requested.
                    selectToFromAndClickDone(destTrip, "selectTo");
                }
            }
        });

        // Clears both saved points and shows the pickup search again; in the pickup step this
        // leaves for the dashboard, otherwise it steps back to pickup selection.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelToFromLocation();
                if (current_step == SELECTING_FROM) {
                    Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                    // finishAffinity closes this task's activities so the dashboard is started on
                    // a clean back stack.
                    finishAffinity();
                    startActivity(intent);

                    if (bottomSheetMenuDialogComfirm.isShowing()) {
                        bottomSheetMenuDialogComfirm.dismiss();
                    }
                    finish();
                } else {
                    current_step = SELECTING_FROM;
                    updateMapMarkers();
                }

            }
        });

        doneBtnToCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // make call to server to retrieve rates
                callServiceGetPrices();
            }

        });

        // Same reset as the cancel button in a later step: clear saved points, go back to pickup
        // selection and redraw.
        cancelBtnCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelToFromLocation();
                current_step = SELECTING_FROM;
                updateMapMarkers();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the sheet's selections and sends the booking; the request is sent only
                // when both date and time are set.
                callServiceConfirm();
            }
        });

        canclRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Backing out of the quote resets to pickup selection and brings back the step
                // buttons that updateUIAfterGettingPrice hid.
                cancelToFromLocation();
                current_step = SELECTING_FROM;
                updateMapMarkers();
                cancelBtn.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.VISIBLE);
                bottomSheetMenuDialogComfirm.hide();

            }
        });


        // The confirmation sheet is created once here and reused by alterDialogToComfirm and
        // hidden or dismissed by the cancel paths.
        bottomSheetMenuDialogComfirm = new BottomSheetMenuDialog(this);
        bottomSheetMenuDialogComfirm.setContentView(alertLayoutComfirm);
    }

    /**
     * Display names of the pickup and destination, from the place name, the favorite place or
     * reverse geocoding; empty until set.
     */
    String strFrom = "";
    String strTo = "";
    /**
     * One of BER, VAN, VIP or AIRPORT; callServiceConfirm maps it to a price label and sends it as
     * car_type.
     */
    private String car_type = "BER";
    private Button submit;
    private Button canclRequest;
    private TextView priceBirlen;
    private TextView priceVan;
    private TextView priceVip;
    // Airport price
    private TextView priceAirPort;
    private Spinner spinnerPayment;
    private com.brivalix.grabacab.userapp.grabcab.Utils.Payment payment_method_selected = null;
    private RadioButton nowRadio;
    private RadioButton dateTimeRadio;
    /**
     * True while the Now radio is checked; calculatePrices and callServiceConfirm then use the
     * current clock instead of the date and time fields.
     */
    private boolean nowDateTime = true;
    private TextView selectDate;
    private TextView selectTime;
    private Switch twoAwaySwitch;
    private String dateTrip;
    private String timeTrip;
    private Boolean switchState;
    /**
     * Sent as two_way: 1 when the round trip switch is on, 0 otherwise; insertToDB maps 0 to One
     * way.
     */
    private String stateAway = "0";
    /**
     * Rider count as text, read from the sheet's EditText in callServiceConfirm and kept between 1
     * and 7 by the plus and minus handlers.
     */
    private String nb_riders = "1";
    private ImageView berlin;
    private ImageView van;
    private ImageView vip;
    private ImageView airport;
    /**
     * Multiplier for round trips, replaced by two_way_rate from the price response when that
     * parses as a number.
     */
    private double roundTripRate = 1.0;
    /**
     * Quote id from the price response, sent back with the confirmation so it refers to the same
     * quote.
     */
    String req_id = "";
    /**
     * Multiplier applied outside the day window, taken from the price response.
     */
    private double night_rate = 0.0;
    /**
     * Day window bounds in HH:mm:ss, built from the response's HH:mm values plus :00; empty until
     * a quote arrives.
     */
    String day_start = "";
    String day_end = "";
    /**
     * Base prices per car type from the last quote; cleared and refilled on each successful price
     * response.
     */
    List<Prices> prices = new ArrayList<Prices>();


    /**
     * Recomputes the four price labels from the base prices. The multiplier starts at 1, is
     * multiplied by roundTripRate when the switch is on, and by night_rate when the trip time
     * falls outside the day window. Example: base 10000, round trip rate 2 and night rate 1.5 at
     * 23:30 with a 06:00 to 22:00 day gives 30000, shown without decimals.
     */
    public void calculatePrices() {
        double multiple = 1.0;
        switchState = twoAwaySwitch.isChecked();
        if (switchState == true) {
            multiple *= 1.0 * roundTripRate;
        }
        // In Now mode the current HH:mm is used; otherwise the time field's text, which becomes
        // Time again when Now is selected.
        if (nowDateTime) {
            Date myDate = new Date();
            @SuppressLint("SimpleDateFormat") String dt = new SimpleDateFormat("HH:mm").format(myDate);
            timeTrip = dt;

        } else {
            timeTrip = selectTime.getText().toString();
        }

        // Before a quote arrives day_start and day_end are empty, so parsing throws ParseException
        // and the night factor is skipped.
        try {
            String timeT = timeTrip + ":00";
            if (!isTimeBetweenTwoTime(day_start, day_end, timeT)) {
                multiple *= night_rate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Labels are matched by the server's car_type names Berline, Van, VIP and Airport; any
        // other name updates no label, and with no prices loaded nothing changes.
        for (int i = 0; i < prices.size(); i++) {

            Prices p = prices.get(i);

            String price = String.format("%.0f", p.getPrice() * multiple);
            if (p.getCar_type().equals("Berline"))
                priceBirlen.setText(price);
            if (p.getCar_type().equals("Van"))
                priceVan.setText(price);
            if (p.getCar_type().equals("VIP"))
                priceVip.setText(price);
            if (p.getCar_type().equals("Airport"))
                priceAirPort.setText(price);
        }


    }


    // Update Marker on the map
    @Override
    public void onUpdateMapAfterUserInterection() {
        // Called after the user moves the map: the camera centre becomes the point being edited,
        // pickup or destination by current_step, with its name found by reverse geocoding.
        // updateMapMarkers clears old markers first so only the step's fixed markers and this new
        // one remain.
        updateMapMarkers();
        FloatingActionButton fab = findViewById(R.id.floatingMarker);
        fab.hide();
        LatLng centerLatLng = mMap.getCameraPosition().target;
        String marker_name = "Pickup location";

        if (current_step == SELECTING_TO)
            marker_name = "Destination";

        MarkerOptions markerOption = new MarkerOptions().position(centerLatLng).title(marker_name);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
        mMap.addMarker(markerOption);

        if (current_step == SELECTING_FROM) {
            loc_x_from = centerLatLng.latitude;
            loc_y_from = centerLatLng.longitude;
            sourceTrip = new LatLng(loc_x_from, loc_y_from);
            strFrom = getAddress(sourceTrip);
        } else if (current_step == SELECTING_TO) {
            loc_x_to = centerLatLng.latitude;
            loc_y_to = centerLatLng.longitude;
            destTrip = new LatLng(loc_x_to, loc_y_to);
            strTo = getAddress(destTrip);
        }
    }

    /**
     * Shows the floating centre marker again, undoing the hide done in
     * onUpdateMapAfterUserInterection.
     */
    public void showFloatingMarker() {
        FloatingActionButton fab = findViewById(R.id.floatingMarker);
        fab.show();
    }

    /**
     * Clears the map and redraws only the markers fixed by earlier steps, and relabels the cancel
     * button. In the destination step sourceTrip must already be set, and in the price step
     * destTrip as well; the pickup step draws nothing.
     */
    public void updateMapMarkers() {
        mMap.clear();
        switch (current_step) {
            case SELECTING_FROM:
                // In the pickup step the cancel button leaves the screen, hence the Back label;
                // later steps only reset the flow.
                cancelBtn.setText("Back");
                break;
            case SELECTING_TO:
                cancelBtn.setText("Cancel");
                MarkerOptions markerSrc = new MarkerOptions().position(sourceTrip).title("Pickup Location: " + strFrom);
                markerSrc.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_35));
                mMap.addMarker(markerSrc);
                break;
            case SELECTING_PRICE:
                cancelBtn.setText("Cancel");
                MarkerOptions markerOption = new MarkerOptions().position(sourceTrip).title("Pickup Location: " + strFrom);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_35));
                mMap.addMarker(markerOption);
                markerOption = new MarkerOptions().position(destTrip).title("Destination: " + strTo);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.finish_35));
                mMap.addMarker(markerOption);
                break;
        }
    }

    /**
     * Restricts autocomplete results to the LB country code and restyles the fragment's view. It
     * depends on the fragment's view existing and on its first child being the search icon, which
     * it replaces with the my-location image.
     */
    public void setSearchTextShape(SupportPlaceAutocompleteFragment frag, String hint) {
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setCountry("LB")
                .build();

        frag.getView().setBackgroundColor(Color.WHITE);
        frag.setHint(hint);
        frag.setFilter(typeFilter);
        EditText searchEditText = frag.getView().findViewById(R.id.places_autocomplete_search_input);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        searchEditText.setTextColor(Color.parseColor("#ff252525"));
        searchEditText.setHintTextColor(Color.parseColor("#ff858585"));
        ImageView searchMarker = (ImageView) ((LinearLayout) frag.getView()).getChildAt(0);
        searchMarker.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location));
        frag.getView().setBackgroundResource(R.drawable.fragment_shap);
    }


    /**
     * Leaving by the back key wipes both saved points so a later visit starts with empty
     * selectFrom and selectTo preferences.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sharedPreferencesFromDelet = getSharedPreferences("selectFrom", MODE_PRIVATE);
        sharedPreferencesToDelet = getSharedPreferences("selectTo", MODE_PRIVATE);
        sharedPreferencesFromDelet.edit().clear().commit();
        sharedPreferencesToDelet.edit().clear().commit();

    }

    /**
     * Receives the map and sets mMap, so map-dependent handlers work only after this runs. It
     * centres on the GPS fix when one exists, sets zoom limits, moves the my-location button and
     * applies favorite places passed in the launching intent.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Runs while current_step is still the pickup step, so this only clears the map and labels
        // the cancel button.
        updateMapMarkers();
        gps = new GPSTracker(RequestTripNew.this);
        // Without a usable fix current stays null, so the done button cannot fall back to the GPS
        // position later.
        if (gps.canGetLocation()) {
            loc_x_user = gps.getLatitude();
            loc_y_user = gps.getLongitude();
            current = new LatLng(loc_x_user, loc_y_user);
            Log.i("current", String.valueOf(current));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(current));

            MarkerOptions markerOption = new MarkerOptions().position(current).title("My Position");
            markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
            mMap.addMarker(markerOption);
        }
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        this.enableMyLocationIfPermitted();

        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // move the my-location button down from the top
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rl.setMargins(0, 1400, 0, 0);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The user cannot zoom out past level 5, while the zoom to 15 above sets the starting
        // view.
        mMap.setMinZoomPreference(5.0f);

        // A favorite destination switches the search boxes to destination entry and stores it at
        // once; a favorite pickup is stored the same way. current_step is not changed by either.
        favoritePlaceSource = getIntent().getParcelableExtra("showInformationPlaceSource");
        favoritePlaceDest = getIntent().getParcelableExtra("showInformationPlaceDest");


        if (favoritePlaceDest != null) {
            updateMapMarkers();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(placeAutocompleteFragmentSource);
            fragmentTransaction.show(placeAutocompleteFragmentDest);
            fragmentTransaction.commit();

            if (favoritePlaceDest != null) {
                loc_x_to = Double.valueOf(favoritePlaceDest.getLoc_x_place());
                loc_y_to = Double.valueOf(favoritePlaceDest.getLoc_y_place());
                strTo = favoritePlaceDest.getNameOnGoogleMap();
                destTrip = new LatLng(loc_x_to, loc_y_to);
                Log.i("x,y", loc_x_to + "," + loc_y_to);

                mMap.addMarker(new MarkerOptions().position(destTrip));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(destTrip));
                // Writes the same keys as selectToFromAndClickDone, so callServiceGetPrices can
                // read this destination without the done button.
                SharedPreferences.Editor editor = sharedSelectTo.edit();
                editor.putString("loc_x_to", loc_x_to.toString());
                editor.putString("loc_y_to", loc_y_to.toString());
                editor.putString("destTrip", destTrip.toString());
                editor.putString("str_to", strTo);
                editor.commit();
            }

        }

        if (favoritePlaceSource != null) {
            loc_x_from = Double.valueOf(favoritePlaceSource.getLoc_x_place());
            loc_y_from = Double.valueOf(favoritePlaceSource.getLoc_y_place());
            sourceTrip = new LatLng(loc_x_from, loc_y_from);
            strFrom = favoritePlaceSource.getNameOnGoogleMap();
            Log.i("x,y", loc_x_from + "," + loc_y_from);
            mMap.addMarker(new MarkerOptions().position(sourceTrip));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(sourceTrip));
            // Stores the favorite pickup under the keys selectToFromAndClickDone uses.
            SharedPreferences.Editor editor = sharedSelectFrom.edit();
            editor.putString("loc_x_from", loc_x_from.toString());
            editor.putString("loc_y_from", loc_y_from.toString());
            editor.putString("str_from", strFrom);
            editor.putString("sourceTrip", sourceTrip.toString());
            editor.commit();
        }


    }


    /**
     * Enables the map's blue location layer only when fine location is already granted; otherwise
     * it asks for the permission and leaves the layer off.
     */
    private void enableMyLocationIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Builds a Directions API request URL with latitude,longitude pairs, for example
     * origin=1.5,2.5&destination=3.5,4.5&sensor=false after /directions/json?.
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * Fetches the URL with a plain GET and returns the body joined without line breaks, which is
     * enough for JSON. Exceptions inside the try are logged and an empty string is returned.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.i("Error downloading url", e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Reverse-geocodes a point to the feature name of the first match, asking the Geocoder for at
     * most one result. With no match, a null feature name or an IOException the result is an empty
     * string; the IOException also shows its message as a toast.
     */
    public String getAddress(LatLng latlng) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String result = "";

        try {
            List<Address> addressList = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);

            if (addressList != null && addressList.size() > 0) {

                android.location.Address address = addressList.get(0);
                result = addressList.get(0).getFeatureName();

                Log.v("IGA", "Address" + result);

            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(RequestTripNew.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return result == null ? "" : result;
    }

    /**
     * Marks both ends with the red location icon, remembers them in markerPoints and starts the
     * background download of the driving route. Drawing the line happens later in ParserTask.
     */
    public void drawPath(double s_loc_x, double s_loc_y, double d_loc_x, double d_loc_y) {
        LatLng source = new LatLng(s_loc_x, s_loc_y);
        LatLng dest = new LatLng(d_loc_x, d_loc_y);
        mMap.addMarker(new MarkerOptions()
                .position(source)
                .icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));
        mMap.addMarker(new MarkerOptions()
                .position(dest)
                .icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));
        // Each call adds two points, so from the second call on the list already holds two and
        // both the list and the whole map are cleared here.
        if (markerPoints.size() > 1) {
            markerPoints.clear();
            mMap.clear();
        }
        // Adding new item to the ArrayList
        markerPoints.add(source);
        markerPoints.add(dest);

        MarkerOptions options = new MarkerOptions();
        options.position(source);
        String url = getDirectionsUrl(source, dest);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url);


    }

    /**
     * Runs downloadUrl off the main thread, then passes the JSON text to ParserTask on the main
     * thread; failures give an empty string.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }


    /**
     * Second stage of the route pipeline: parses the Directions JSON in the background and draws
     * the polyline on the main thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        // Asynctask to parse the json file

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                // An empty or invalid body makes JSONObject throw, which is caught and leaves
                // routes null.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                routes = parser.parse(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Traversing through all the routes
            ArrayList<LatLng> points = new ArrayList<>();

            // With a null result the empty PolylineOptions is still added, so nothing visible is
            // drawn.
            PolylineOptions lineOptions = new PolylineOptions();
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each point arrives as a map whose lat and lng entries are decimal
                        // strings.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    lineOptions.addAll(points);
                    lineOptions.width(5);
                    lineOptions.color(Color.RED);
                }
            }
            mMap.addPolyline(lineOptions);
        }
    }

    /**
     * Builds a marker icon by drawing the red location drawable, then the requested drawable on
     * top, into one bitmap sized by the red drawable. drawPath passes the same red drawable, so
     * both layers are identical there.
     */
    private BitmapDescriptor bitmapDescriptorFromVectorDestination(Context context, @DrawableRes int vectorDrawableResourceIdMarker) {
        Drawable vectorDrawableMarker = ContextCompat.getDrawable(context, R.drawable.ic_my_location_red);
        vectorDrawableMarker.setBounds(0, 0, vectorDrawableMarker.getIntrinsicWidth(), vectorDrawableMarker.getIntrinsicHeight());

        Drawable vectorDrawableDestination = ContextCompat.getDrawable(context, vectorDrawableResourceIdMarker);
        vectorDrawableDestination.setBounds(0, 0, vectorDrawableDestination.getIntrinsicWidth(), vectorDrawableDestination.getIntrinsicHeight());

        Bitmap bitmap = Bitmap.createBitmap(vectorDrawableMarker.getIntrinsicWidth(), vectorDrawableMarker.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawableMarker.draw(canvas);
        vectorDrawableDestination.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Saves a confirmed point to its preferences file. For the pickup it then swaps the search
     * boxes to destination entry, and for the destination it requests prices. A null location only
     * shows a toast, and an unknown tag does nothing. loc_x and loc_y fields must already match
     * the location, since they are what gets stored.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void selectToFromAndClickDone(LatLng selectedLocation, String selected_from_or_to) {

        if (selectedLocation == null) {
            Toast.makeText(getApplicationContext(), "Please select location", Toast.LENGTH_SHORT).show();

        } else if (selectedLocation != null && selected_from_or_to.equals("selectFrom")) {
            SharedPreferences.Editor editor = sharedSelectFrom.edit();

            editor.putString("loc_x_from", loc_x_from.toString());
            editor.putString("loc_y_from", loc_y_from.toString());
            editor.putString("str_from", strFrom);
            // LatLng.toString is stored for the later RequestTaxi, while the separate coordinate
            // strings are what callServiceGetPrices and updateUIAfterGettingPrice parse.
            editor.putString("sourceTrip", sourceTrip.toString());

            editor.commit();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(placeAutocompleteFragmentSource);
            fragmentTransaction.show(placeAutocompleteFragmentDest);
            fragmentTransaction.commit();

        } else if (selectedLocation != null && selected_from_or_to.equals("selectTo")) {
            SharedPreferences.Editor editor = sharedSelectTo.edit();

            editor.putString("loc_x_to", loc_x_to.toString());
            editor.putString("loc_y_to", loc_y_to.toString());
            editor.putString("destTrip", destTrip.toString());
            editor.putString("str_to", strTo);

            editor.commit();
            callServiceGetPrices();
        }

    }


    /**
     * Empties both saved points and shows the pickup search again; callers set current_step and
     * redraw the map themselves.
     */
    public void cancelToFromLocation() {

        sharedSelectFrom = getSharedPreferences("selectFrom", MODE_PRIVATE);
        sharedSelectFrom.edit().clear().commit();

        sharedPreferencesToDelet = getSharedPreferences("selectTo", MODE_PRIVATE);
        sharedPreferencesToDelet.edit().clear().commit();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(placeAutocompleteFragmentSource);
        fragmentTransaction.hide(placeAutocompleteFragmentDest);
        fragmentTransaction.commit();

    }

    /**
     * Shows the call-service sheet built around alertLayoutComfirmToCallService as a new dialog
     * each time, and it cannot be dismissed by tapping outside or pressing back.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void alterDialogToCallService() {
        bottomSheetMenuDialogComfirmToCallService = new BottomSheetMenuDialog(this);
        bottomSheetMenuDialogComfirmToCallService.setContentView(alertLayoutComfirmToCallService);
        bottomSheetMenuDialogComfirmToCallService.create();
        bottomSheetMenuDialogComfirmToCallService.setCancelable(false);
        bottomSheetMenuDialogComfirmToCallService.show();

    }

    /**
     * Shows the reused confirmation sheet; since it is not cancelable, only submit, cancel or a
     * finished booking closes it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void alterDialogToComfirm() {
        bottomSheetMenuDialogComfirm.create();
        bottomSheetMenuDialogComfirm.setCancelable(false);
        bottomSheetMenuDialogComfirm.show();

    }

    /**
     * Replaces the date field's click listener with one that opens a date picker starting on today
     * and fires it once, so the first tap opens a picker and later taps go straight to it. The
     * chosen date is written as yyyy-MM-dd with French locale digits and does not reprice.
     */
    public void setDateTrip() {

        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                // creating datepicker object

                DatePickerDialog mDatePicker = new
                        DatePickerDialog(RequestTripNew.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {


                        Calendar newDate = Calendar.getInstance();
                        newDate.set(selectedyear, selectedmonth, selectedday);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                        selectDate.setText(sdf.format(newDate.getTime()));
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });
        selectDate.callOnClick();
    }

    /**
     * Like setDateTrip for the time: installs a listener that opens a 12-hour time picker at the
     * current time and fires it once. The picker reports a 24-hour value, so 9:05 PM is written as
     * 21:05, and prices are recomputed for the new time.
     */
    public void setTimeTrip() {

        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker = new TimePickerDialog(RequestTripNew.this,R.style.datepicker, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        selectTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        calculatePrices();
                    }
                }, hour, minute, false);
                mTimePicker.setTitle(R.string.select_time );
                mTimePicker.show();

            }
        });
        selectTime.callOnClick();
    }


    /**
     * Switches the screen to quote mode: hides both search boxes, draws the route between the
     * saved points and hides the step buttons. Both preference files must hold numeric
     * coordinates, because parseDouble throws NumberFormatException on the empty default.
     */
    public void updateUIAfterGettingPrice() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(placeAutocompleteFragmentSource);
        fragmentTransaction.hide(placeAutocompleteFragmentDest);
        fragmentTransaction.commit();

        getSharedSelectFrom = getSharedPreferences("selectFrom", MODE_PRIVATE);
        double x_loc_from = Double.parseDouble(getSharedSelectFrom.getString("loc_x_from", ""));
        double y_loc_from = Double.parseDouble(getSharedSelectFrom.getString("loc_y_from", ""));

        getSharedSelectTo = getSharedPreferences("selectTo", MODE_PRIVATE);
        double x_loc_to = Double.parseDouble(getSharedSelectTo.getString("loc_x_to", ""));
        double y_loc_to = Double.parseDouble(getSharedSelectTo.getString("loc_y_to", ""));
        drawPath(x_loc_from, y_loc_from, x_loc_to, y_loc_to);

        // hide the step buttons while the rates are shown
        cancelBtn.setVisibility(View.GONE);
        doneBtn.setVisibility(View.GONE);

    }

    /**
     * Requests quotes for the saved trip. Both preference files supply coordinates and names,
     * which are posted to requestCab2 with the device token and an MD5 hash of all of them, under
     * a 15 second timeout. On success it stores the quote fields, reprices and opens the
     * confirmation sheet.
     */
    public void callServiceGetPrices() {

        getSharedSelectFrom = getSharedPreferences("selectFrom", MODE_PRIVATE);
        getSharedSelectTo = getSharedPreferences("selectTo", MODE_PRIVATE);

        String x_loc_from = getSharedSelectFrom.getString("loc_x_from", "");
        String y_loc_from = getSharedSelectFrom.getString("loc_y_from", "");
        String x_loc_to = getSharedSelectTo.getString("loc_x_to", "");
        String y_loc_to = getSharedSelectTo.getString("loc_y_to", "");
        String str_from = getSharedSelectFrom.getString("str_from", "");
        String str_to = getSharedSelectTo.getString("str_to", "");
        String salt = "HASH_SALT_PLACEHOLDER";

        // The hash input is the token, the four coordinate strings and both names, in that order,
        // followed by salt; changing any field or the order changes the digest sent as hash.
        String hashInput = tokenDevice.toString() + x_loc_from.toString() + y_loc_from.toString() + x_loc_to.toString() +
                y_loc_to.toString() + str_from + str_to + salt;
        String hashedValue = new MD5EHash().MD5(hashInput);

        // The loader is dismissed on every callback branch: success, JSON error and network error.
        LoaderManager.showStartLoader(this);

        Ion.with(getApplicationContext())
                .load(serverUrl + "/requestCab2")
                .setTimeout(15000)
                .setBodyParameter("token", tokenDevice.toString())
                .setBodyParameter("loc_lat", x_loc_from.toString())
                .setBodyParameter("loc_long", y_loc_from.toString())
                .setBodyParameter("dest_lat", x_loc_to.toString())
                .setBodyParameter("dest_long", y_loc_to.toString())
                .setBodyParameter("from_str", str_from)
                .setBodyParameter("dest_str", str_to)
                .setBodyParameter("hash", hashedValue.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (e == null) {
                            try {
                                LoaderManager.dismissStartLoader();
                                JSONObject response = new JSONObject(result.toString());
                                Log.d("requestCab2", response.toString());

                                if (response.getString("status").equals("success")) {
                                    // Runs before the step changes, so the route is drawn and the
                                    // buttons are hidden as soon as a success status is read.
                                    updateUIAfterGettingPrice();
                                    current_step = SELECTING_PRICE;
                                    JSONArray jArray = response.getJSONArray("prices");
                                    req_id = response.getString("req_id");
                                    night_rate = response.getDouble("night_rate");
                                    day_start = response.getString("day_start");
                                    // The server sends HH:mm; the appended :00 gives the HH:mm:ss
                                    // form isTimeBetweenTwoTime parses, for example 06:00 becomes
                                    // 06:00:00.
                                    day_start = day_start + ":00";
                                    day_end = response.getString("day_end");
                                    day_end = day_end + ":00";
                                    String two_way_factor = response.getString("two_way_rate");
                                    // A non-numeric two_way_rate is ignored and the previous
                                    // roundTripRate, 1.0 at first, stays in use.
                                    try {
                                        roundTripRate = Double.parseDouble(two_way_factor);
                                    } catch (Exception excp) {

                                    }
                                    // Old quotes are cleared first so a car type missing from this
                                    // response keeps no stale base price in the list.
                                    prices.clear();
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jo = jArray.getJSONObject(i);
                                        Prices p = new Prices();
                                        p.setCar_type(jo.getString("car_type"));
                                        p.setPrice(jo.getInt("price"));
                                        prices.add(p);
                                    }

                                    // The labels are refreshed before the sheet opens so it shows
                                    // prices for the current switch and time settings.
                                    calculatePrices();
                                    alterDialogToComfirm();
                                } else {
                                    // Any status other than success shows the server's e_desc text
                                    // and leaves the flow in the destination step.
                                    String message = response.getString("e_desc");
                                    Toast.makeText(getApplicationContext(), "An error occured with the message: " + message, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e1) {
                                LoaderManager.dismissStartLoader();
                                e1.printStackTrace();
                            }
                        } else {
                            LoaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }

                    }
                });

    }

    /**
     * Sends the booking for the current quote. It reads riders, round trip state, pickup date and
     * time and the chosen car's price label, checks that date and time are set, then posts to
     * confirm2 with an MD5 hash of those fields. On success the booking is stored locally, the
     * saved points are cleared and the details or dashboard screen replaces this one.
     */
    public void callServiceConfirm() {

        nb_riders = ((EditText) alertLayoutComfirm.findViewById(R.id.setNumberOfRiders)).getText().toString();

        // Only accumulated here and never read after.
        double night_rate_t = 0.0;

        switchState = twoAwaySwitch.isChecked();
        if (switchState == true) {
            stateAway = "1";
            night_rate_t += roundTripRate;
        } else {
            stateAway = "0";
        }

        // In Now mode the current moment is formatted as date, 24-hour time and an AM/PM marker,
        // and splitting on spaces keeps the first two, so 14:30 PM gives the time 14:30.
        if (nowDateTime) {
            Date myDate = new Date();
            @SuppressLint("SimpleDateFormat") String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm aaa").format(myDate);

            dateTrip = dt.split("\\ ")[0];
            timeTrip = dt.split("\\ ")[1];

        } else {
            dateTrip = selectDate.getText().toString();
            timeTrip = selectTime.getText().toString();
        }

        try {
            String timeT = timeTrip + ":00";
            if (!isTimeBetweenTwoTime(day_start, day_end, timeT)) {
                night_rate_t += night_rate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The price sent is the number shown on the chosen car's label, already scaled by
        // calculatePrices, not a fresh calculation.
        if (car_type.equals("BER")) {
            calculatPrice = Double.valueOf(priceBirlen.getText().toString());
        } else if (car_type.equals("VAN")) {
            calculatPrice = Double.valueOf(priceVan.getText().toString());
        } else if (car_type.equals("VIP")) {
            calculatPrice = Double.valueOf(priceVip.getText().toString());
        } else if (car_type.equals("AIRPORT")) {
            calculatPrice = Double.valueOf(priceAirPort.getText().toString());
        }

        // The Date and Time texts are the placeholders set when Now is chosen; in Now mode the
        // fields above never hold them, so the request goes ahead.
        if (dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Date and Time....", Toast.LENGTH_SHORT).show();

        } else if (!dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Time....", Toast.LENGTH_SHORT).show();
        } else if (dateTrip.equals("Date") && !timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Date....", Toast.LENGTH_SHORT).show();
        } else if (!dateTrip.equals("Date") && !timeTrip.equals("Time")) {
            HelperPaymentAccounts helperPaymentAccounts = new HelperPaymentAccounts(this);
            String payStr = helperPaymentAccounts.payment2Str(payment_method_selected);

            String salt = "HASH_SALT_PLACEHOLDER";
            // The hash covers token, quote id, riders, payment, date, time, two-way flag, car type
            // and price followed by salt, in that order, matching the body parameters sent.
            String hashInput = tokenDevice.toString() + req_id.toString() + nb_riders.toString() + payStr +
                    dateTrip.toString() + timeTrip.toString() + stateAway.toString() + car_type.toString() + calculatPrice + salt;
            String hashedValue = new MD5EHash().MD5(hashInput);

            getSharedSelectFrom = getSharedPreferences("selectFrom", MODE_PRIVATE);
            getSharedSelectTo = getSharedPreferences("selectTo", MODE_PRIVATE);


            // These are the LatLng.toString forms saved by selectToFromAndClickDone or onMapReady,
            // kept as display strings in the local record.
            String getFrom = getSharedSelectFrom.getString("sourceTrip", "");
            String getTo = getSharedSelectTo.getString("destTrip", "");

            newRequestTaxi = new RequestTaxi();

            newRequestTaxi.setFrom(getFrom);
            newRequestTaxi.setTo(getTo);

            newRequestTaxi.setTwo_way(stateAway.toString());

            newRequestTaxi.setPay_method(payStr);
            newRequestTaxi.setPickup_Date(dateTrip);
            newRequestTaxi.setPickup_time(timeTrip);
            newRequestTaxi.setPrice(String.valueOf(calculatPrice));
            newRequestTaxi.setNumberOfRiders(nb_riders.toString());
            newRequestTaxi.setCarType(car_type.toString());
            newRequestTaxi.setReqId(req_id.toString());

            LoaderManager.showStartLoader(this);
            Ion.with(getApplicationContext())
                    .load(serverUrl + "/confirm2")
                    .setBodyParameter("token", tokenDevice.toString())
                    .setBodyParameter("req_id", req_id.toString()).setBodyParameter("nb_riders",nb_riders.toString())
                    .setBodyParameter("pay_method", payStr).setBodyParameter("pickup_date", dateTrip.toString())
                    .setBodyParameter("pickup_time", timeTrip.toString()).setBodyParameter("two_way", stateAway.toString())
                    .setBodyParameter("car_type", car_type.toString()).setBodyParameter("price", String.valueOf(calculatPrice))
                    .setBodyParameter("hash", hashedValue.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {

                                try {
                                    LoaderManager.dismissStartLoader();
                                    JSONObject response = new JSONObject(result.toString());
                                    Log.i("comfirm2",response.toString());

                                    String message = response.getString("status");
                                    if (message.equals("success")) {
                                        Toast.makeText(getApplicationContext(), message.toString(), Toast.LENGTH_LONG).show();
                                        // The row id returned by insertToDB is used to read the
                                        // stored request back for the details screen.
                                        long last_id = insertToDB(newRequestTaxi);

                                        sharedPreferencesFromDelet = getSharedPreferences("selectFrom", MODE_PRIVATE);
                                        sharedPreferencesToDelet = getSharedPreferences("selectTo", MODE_PRIVATE);
                                        sharedPreferencesFromDelet.edit().clear().commit();
                                        sharedPreferencesToDelet.edit().clear().commit();

                                        dbManager.open();
                                        RequestTaxi requestTaxi = dbManager.getRequestById("" + last_id);
                                        // If the row cannot be read back, the user is sent to the
                                        // dashboard with the task cleared instead of the details
                                        // screen.
                                        if (requestTaxi != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("showInformation", (Parcelable) requestTaxi);
                                            intent.putExtra("req_status", requestTaxi.getReqStatus());
                                            intent.setClass(getApplicationContext(), ShowMoreInformationRequest.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                                            finishAffinity();
                                            startActivity(intent);
                                        }


                                        // The sheet is dismissed before finish so the dialog is
                                        // closed while its activity still exists.
                                        if (bottomSheetMenuDialogComfirm.isShowing()) {
                                            bottomSheetMenuDialogComfirm.dismiss();
                                        }
                                        finish();

                                    } else {
                                        Toast.makeText(getApplicationContext(), message.toString(), Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }


                            } else {
                                // On network failure the sheet stays open with its selections so
                                // the user can submit again.
                                LoaderManager.dismissStartLoader();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        }

    }

    /**
     * Tests whether a HH:mm:ss time lies in the window from start, inclusive, to end, exclusive,
     * and handles windows that cross midnight. Any string that does not parse as HH:mm:ss throws
     * ParseException to the caller.
     */
    public static boolean isTimeBetweenTwoTime(String argStartTime,
                                               String argEndTime, String argCurrentTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date startTime = sdf.parse(argStartTime);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startTime);

        Date currentTime = new SimpleDateFormat("HH:mm:ss").parse(argCurrentTime);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentTime);


        Date endTime = new SimpleDateFormat("HH:mm:ss").parse(argEndTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endTime);


        // the range crosses midnight
        if (argEndTime.compareTo(argStartTime) < 0) {
            // Plain string comparison works because all three values are zero-padded HH:mm:ss.
            // Example: start 22:00:00, end 06:00:00, current 03:00:00; the end moves to the next
            // day, and since the current time is before the start it moves too, so 03:00 next day
            // falls inside and the result is true.
            endCalendar.add(Calendar.DATE, 1);
            if (argCurrentTime.compareTo(argStartTime) < 0)
                currentCalendar.add(Calendar.DATE, 1);
        }

        java.util.Date actualTime = currentCalendar.getTime();
        // Without the midnight case, start 06:00:00 and end 22:00:00 with 22:00:00 give false
        // because the end is excluded, while 06:00:00 gives true.
        if ((actualTime.after(startCalendar.getTime()) ||
                actualTime.compareTo(startCalendar.getTime()) == 0)
                && actualTime.before(endCalendar.getTime())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Saves the booking from the newRequestTaxi field into the local database and returns the new
     * row id. The two-way flag 0 is stored as One way and any other value as Two way, and the last
     * three columns are written as null. The database is opened for this insert and closed before
     * returning.
     */
    public long insertToDB(RequestTaxi newRequestTaxi) {

        newRequestTaxi = this.newRequestTaxi;

        dbManager.open();

        String from = newRequestTaxi.getFrom().toString();
        String to = newRequestTaxi.getTo().toString();
        String tripType = newRequestTaxi.getTwo_way().equals("0") ? "One way" : "Two way";
        String payStr = newRequestTaxi.getPay_method();
        String pickupDate = newRequestTaxi.getPickup_Date().toString();
        String pickupTime = newRequestTaxi.getPickup_time().toString();
        String reqPrice = newRequestTaxi.getPrice().toString();
        String nbRiders = newRequestTaxi.getNumberOfRiders().toString();
        String carType = newRequestTaxi.getCarType().toString();
        String reqId = newRequestTaxi.getReqId().toString();
        long id = dbManager.insert(from, to, tripType, payStr, pickupDate, pickupTime, reqPrice, nbRiders, carType, reqId, null, null, null);
        Toast.makeText(getApplicationContext(), "Insert............", Toast.LENGTH_SHORT).show();
        dbManager.close();
        return id;
    }

    /**
     * Adds one rider, up to 7; text that does not parse counts as 1, so 3 becomes 4, 7 stays 7 and
     * an empty field becomes 2.
     */
    public void incrementRiders(View v) {
        EditText el = alertLayoutComfirm.findViewById(R.id.setNumberOfRiders);
        String s = el.getText().toString();
        int value = 1;
        try{
            value = Integer.parseInt(s);
        }
        catch(Exception e){

        }
        if (value < 7) value++;
        el.setText("" + value);
    }

    /**
     * Removes one rider, down to 1; text that does not parse counts as 1, so 4 becomes 3 and 1 or
     * an empty field becomes 1.
     */
    public void decrementRiders(View v) {
        EditText el = alertLayoutComfirm.findViewById(R.id.setNumberOfRiders);
        String s = el.getText().toString();
        int value = 1;
        try{
            value = Integer.parseInt(s);
        }
        catch(Exception e){

        }
        if (value > 1) value--;
        el.setText("" + value);
    }

}
