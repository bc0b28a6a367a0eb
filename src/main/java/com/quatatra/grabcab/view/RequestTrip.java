/*
 * Runs a two-step trip request on a map screen. The user first fixes a pickup point, then a
 * drop-off point, by autocomplete search, map tap, saved favorite or the GPS position, and each
 * choice is committed to the "selectFrom" or "selectTo" preference file. Which autocomplete
 * fragment is visible is the stage marker: it tells map taps and the Done button which point they
 * set. Confirming the drop-off draws a route through two chained AsyncTasks and posts both stored
 * points to requestCab2, whose prices and rates fill a bottom sheet. Submitting the sheet prices
 * the trip from car type, two-way and night rates, posts it to confirm2, and on success saves it
 * locally and returns to the dashboard.
 */
package com.quatatra.grabcab.view;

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

import com.quatatra.grabcab.Dashboard;
import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.Utils.DBManagerPayment;
import com.quatatra.grabcab.Utils.DBMangerPlace;
import com.quatatra.grabcab.Utils.DirectionsJSONParser;
import com.quatatra.grabcab.Utils.FavoritePlace;
import com.quatatra.grabcab.Utils.GPSTracker;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.quatatra.grabcab.model.Prices;
import com.quatatra.grabcab.model.RequestTaxi;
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
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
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

/**
 * The activity is its own map-ready and map-tap callback, so the map fragment calls onMapReady and
 * onMapClick below.
 */
public class RequestTrip extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Icons beside the two search boxes; each one opens the favorite-place list for its own end of
     * the trip.
     */
    ImageView selectFavoruitPlaceRequestTaxi_source, selectFavoruitPlaceRequestTaxi_dest;

    private TextView  selectDate, selectTime;
    private Switch twoAwaySwitch;
    private Spinner riders, spinnerPayment;
    private RadioButton nowRadio, dateTimeRadio;
    private Button submit, canclRequest;
    /**
     * Null until onMapReady runs. The place listeners and map taps dereference it, so they depend
     * on the map being ready before the user acts.
     */
    GoogleMap mMap;
    /**
     * Inflated once in onCreate with no parent and reused as bottom-sheet content, so the views
     * found inside them keep their listeners and texts each time a sheet is shown.
     */
    View alertLayoutComfirmToCallService, alertLayoutComfirm2;
    BottomSheetMenuDialog bottomSheetMenuDialogComfirmToCallService, bottomSheetMenuDialogComfirm;
    /**
     * Three pairs of handles to the same two preference files, "selectFrom" and "selectTo". These
     * files carry the points from selection to the server calls, which read the coordinates back
     * as strings.
     */
    SharedPreferences sharedSelectFrom, sharedSelectTo;
    SharedPreferences getSharedSelectFrom, getSharedSelectTo;
    SharedPreferences sharedPreferencesFromDelet, sharedPreferencesToDelet;
    /**
     * current is the GPS position found in onMapReady; it is the fallback pickup when no source
     * was chosen, and it stays null when no location was available.
     */
    LatLng destTrip, sourceTrip, current;
    private GPSTracker gps;
    /**
     * Coordinates of the drop-off, the pickup and the device. They are boxed so toString can write
     * them into preferences, and each is null until its point is set.
     */
    Double loc_x_to, loc_y_to, loc_x_from, loc_y_from, loc_x_user, loc_y_user;
    /**
     * Display names of the chosen points, later sent as from_str and dest_str; each stays empty
     * until a point is named.
     */
    String strFrom = "", strTo = "";
    /**
     * Request code passed with the fine-location permission request in
     * enableMyLocationIfPermitted.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    Button doneBtn, cancelBtn, doneBtnToCallService, cancelBtnCallService;
    SupportMapFragment mapFragment;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentSource, placeAutocompleteFragmentDest;


    int OPEN_ACTIVITY_FROM_SOURCE = 1;
    int OPEN_ACTIVITY_FROM_DESTINATION = 2;
    private FavoritePlace favoritePlaceSource, favoritePlaceDest;
    private ArrayList<FavoritePlace> favoritePlaceArrayList;
    private DBMangerPlace dbMangerPlace;


    String serverUrl;
    /**
     * Route end points last drawn by drawPath; between calls it holds at most one origin and
     * destination pair.
     */
    ArrayList<LatLng> markerPoints;
    /**
     * Filled from the requestCab2 reply. req_id identifies the request for confirm2, the two rates
     * are price multipliers, and day_start and day_end bound the daytime window as HH:mm:ss text.
     */
    String req_id = "", night_rate = "", day_start = "", day_end = "", two_way_rate = "";
    /**
     * Result of the daytime-window test. It keeps its previous value when the trip time cannot be
     * parsed.
     */
    boolean isTimeInTimeWork = false;
    List<Prices> prices = new ArrayList<>();
    private ImageView berlin, van, vip, airport;
    private TextView priceBirlen, priceVan, priceVip, priceAirPort;
    String tokenDevice;
    /**
     * Final price sent to confirm2; it is set by the one pricing branch in callServiceComfire2
     * that matches trip direction and time.
     */
    private double calculatPrice;
    private String timeTrip, dateTrip;
    LoaderManager loaderManager;


    /**
     * Car code sent to confirm2: one of BER, VAN, VIP or AIRPORT. The car icons set it, and it
     * starts as BER to match the icon highlighted in onCreate.
     */
    private String car_type = "BER";
    /**
     * payment_method_type is the code sent to the server (COD or CC); payment_method_select is the
     * spinner text kept in the local trip record.
     */
    private String payment_method_select = "", payment_method_type = "";
    /**
     * Either "now" or "dateTime", toggled by the two radio buttons; it decides where the pickup
     * date and time come from.
     */
    private String nowDateTime = "now";
    /**
     * stateAway is "1" for a two-way trip and "0" otherwise; nb_riders is the selected spinner
     * text, "1" to "7".
     */
    private String stateAway = "0", nb_riders = "1";
    private Boolean switchState;
    private List<String> listPaymentMethod = new ArrayList<>();
    private List<String> ridersList = new ArrayList<>();
    private List<com.quatatra.grabcab.Utils.Payment> listPaymentAll = new ArrayList<>();

    /**
     * Builds the whole screen up front: both bottom-sheet layouts are inflated and every listener
     * is wired here, while the map arrives later through getMapAsync.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the saved language code, defaulting to "en", and changes the app locale before
        // setContentView, so the layout and strings inflate in that language.
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        ChangeLanguge.changeLan(getApplicationContext(), lan);

        setContentView(R.layout.activity_request_trip);
        Toolbar toolbar = findViewById(R.id.request_trip_toolbar);
        setSupportActionBar(toolbar);
        // Wraps the title in a small tag so Html.fromHtml renders it at a reduced size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.RequestTripTitle) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        sharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        sharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);


        // English uses the back-arrow image and any other language code uses the forward arrow;
        // both are tinted with the primary dark color.
        if (lan.equals("en")) {
            Drawable drawable = getResources().getDrawable(R.drawable.back_button_image);
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_forward);
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        alertLayoutComfirmToCallService = layoutInflater.inflate(R.layout.comfirm_cancel_dialog, null);
        alertLayoutComfirm2 = layoutInflater.inflate(R.layout.layout_comfirm2, null);

        markerPoints = new ArrayList<>();
        // Base server address; the requestCab2 and confirm2 endpoints are appended to it.
        serverUrl = getResources().getString(R.string.server_url);
        // Device token, read once here. It is sent as the token parameter and is the first part of
        // both request hashes.
        tokenDevice = new MyToken(this).getToken();
        dbManager = new DBManager(getApplicationContext());

        // Map loading is asynchronous: onMapReady receives the map, and mMap is null until then.
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.requestTripMap));
        mapFragment.getMapAsync(this);

        placeAutocompleteFragmentSource = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi);

        setSearchTextShape(placeAutocompleteFragmentSource, getString(R.string.select_from));


        placeAutocompleteFragmentDest = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi_dest);
        setSearchTextShape(placeAutocompleteFragmentDest, getString(R.string.select_to));


        // A pickup chosen by search clears the map so only its marker remains, then commits the
        // coordinates, name and LatLng text to selectFrom. commit writes synchronously, so later
        // reads of the file see the new values.
        placeAutocompleteFragmentSource.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                mMap.clear();
                loc_x_from = place.getLatLng().latitude;
                loc_y_from = place.getLatLng().longitude;
                sourceTrip = new LatLng(loc_x_from, loc_y_from);
                strFrom = (String) place.getName();
                Log.i("sourceTrip", String.valueOf(sourceTrip));

                mMap.addMarker(new MarkerOptions().position(sourceTrip));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(sourceTrip));
                Log.d("from", loc_x_from + " ," + loc_y_from);
                SharedPreferences.Editor editor = sharedSelectFrom.edit();
                editor.putString("loc_x_from", loc_x_from.toString());
                editor.putString("loc_y_from", loc_y_from.toString());
                editor.putString("str_from", strFrom);
                editor.putString("sourceTrip", sourceTrip.toString());
                editor.commit();
            }

            @Override
            public void onError(Status status) {
            }
        });


        // Mirrors the pickup listener for the drop-off, writing loc_x_to, loc_y_to, destTrip and
        // str_to to selectTo.
        placeAutocompleteFragmentDest.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                mMap.clear();
                loc_x_to = place.getLatLng().latitude;
                loc_y_to = place.getLatLng().longitude;
                destTrip = new LatLng(loc_x_to, loc_y_to);
                strTo = (String) place.getName();
                mMap.addMarker(new MarkerOptions().position(destTrip));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc_x_to, loc_y_to)));
                Log.i("destTrip", String.valueOf(destTrip));
                SharedPreferences.Editor editor = sharedSelectTo.edit();
                editor.putString("loc_x_to", loc_x_to.toString());
                editor.putString("loc_y_to", loc_y_to.toString());
                editor.putString("destTrip", destTrip.toString());
                editor.putString("str_to", strTo);
                editor.commit();
            }

            @Override
            public void onError(final Status status) {
            }
        });


        // The screen starts in the pickup stage with only the source search shown. The visibility
        // of the two fragments is what doneBtn, onMapClick and selectToFromAndClickDone test to
        // know the stage.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(placeAutocompleteFragmentDest);
        fragmentTransaction.commit();

        //Buttons
        doneBtn = findViewById(R.id.doneBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
        doneBtnToCallService = alertLayoutComfirmToCallService.findViewById(R.id.doneBtnToCallService);
        cancelBtnCallService = alertLayoutComfirmToCallService.findViewById(R.id.cancelBtnCallService);

        // The car icons, price labels and trip options all live in the confirmation-sheet layout,
        // not the activity layout, so they are looked up in alertLayoutComfirm2.
        berlin = alertLayoutComfirm2.findViewById(R.id.berline);
        van = alertLayoutComfirm2.findViewById(R.id.van);
        vip = alertLayoutComfirm2.findViewById(R.id.vip);
        airport = alertLayoutComfirm2.findViewById(R.id.airport);

        priceBirlen = alertLayoutComfirm2.findViewById(R.id.priceBirlen);
        priceVan = alertLayoutComfirm2.findViewById(R.id.priceVan);
        priceVip = alertLayoutComfirm2.findViewById(R.id.priceVip);
        priceAirPort = alertLayoutComfirm2.findViewById(R.id.priceAirPort);

        spinnerPayment = alertLayoutComfirm2.findViewById(R.id.spinnerId);
        nowRadio = alertLayoutComfirm2.findViewById(R.id.nowRadio);
        dateTimeRadio = alertLayoutComfirm2.findViewById(R.id.dateTimeRadio);

        selectDate = alertLayoutComfirm2.findViewById(R.id.selectDate);
        selectTime = alertLayoutComfirm2.findViewById(R.id.selectTime);
        twoAwaySwitch = alertLayoutComfirm2.findViewById(R.id.twoAwaySwitch);
        riders = alertLayoutComfirm2.findViewById(R.id.riders);
        // the sheet's +/- buttons are RequestTripNew's (it has the onClick methods); here the spinner counts riders
        alertLayoutComfirm2.findViewById(R.id.decrementRiders).setVisibility(View.GONE);
        alertLayoutComfirm2.findViewById(R.id.incrementRiders).setVisibility(View.GONE);
        submit = alertLayoutComfirm2.findViewById(R.id.submit);
        canclRequest = alertLayoutComfirm2.findViewById(R.id.canclRequest);

        selectFavoruitPlaceRequestTaxi_source = findViewById(R.id.selectFavoruitPlaceRequestTaxi_source);
        selectFavoruitPlaceRequestTaxi_dest = findViewById(R.id.selectFavoruitPlaceRequestTaxi_dest);


        // The empty list is replaced straight away by the database result.
        favoritePlaceArrayList = new ArrayList<FavoritePlace>();

        dbMangerPlace = new DBMangerPlace(getApplicationContext());
        favoritePlaceArrayList = dbMangerPlace.selectAllFavoritePlace();


        // Opens the favorite list. The nameActivity and source extras mark that the request is for
        // the pickup end.
        selectFavoruitPlaceRequestTaxi_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FavoritePlaceActivity.class);
                intent.putExtra("nameActivity", "RequestTripSource");
                intent.putExtra("source", "source");
                startActivity(intent);

            }
        });


        selectFavoruitPlaceRequestTaxi_dest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FavoritePlaceActivity.class);
                intent.putExtra("nameActivity", "RequestTripDest");
                intent.putExtra("dest", "dest");
                startActivity(intent);

            }
        });


        //add number in list of rider
        for (int i = 1; i < 8; i++) {
            ridersList.add("" + i);
        }
        ArrayAdapter<String> adapterRidersList = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ridersList);
        riders.setAdapter(adapterRidersList);

        dbManagerPayment = new DBManagerPayment(getApplicationContext());

        // Saved card names come first and "Cash" is always the last spinner entry.
        listPaymentAll = dbManagerPayment.selectAllPaymentMethod();
        for (int i = 0; i < listPaymentAll.size(); i++) {
            listPaymentMethod.add(listPaymentAll.get(i).getCardName());
        }
        listPaymentMethod.add("Cash");

        ArrayAdapter<String> adapterPaymentMethod = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listPaymentMethod);
        spinnerPayment.setAdapter(adapterPaymentMethod);
        spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the spinner text decides the code: exactly "Cash" maps to COD, and any
                // other entry, a saved card name, maps to CC. A card saved under the name Cash
                // would also map to COD.
                if (listPaymentMethod.get(position).equals("Cash")) {
                    payment_method_type = "COD";
                } else {
                    payment_method_type = "CC";
                }
                payment_method_select = listPaymentMethod.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Now mode is the default, so the date and time fields start disabled.
        nowRadio.setChecked(true);
        selectDate.setEnabled(false);
        selectTime.setEnabled(false);

        // The two radio buttons are kept exclusive by hand. Checking one unchecks the other,
        // toggles the date and time fields, and sets nowDateTime.
        nowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dateTimeRadio.setChecked(false);
                    selectDate.setEnabled(false);
                    selectTime.setEnabled(false);
                    nowDateTime = "now";
                }
            }
        });
        dateTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nowRadio.setChecked(false);
                    selectDate.setEnabled(true);
                    selectTime.setEnabled(true);
                    nowDateTime = "dateTime";
                }
            }
        });

        // Each click goes through setDateTrip, which installs the picker listener and fires it.
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateTrip();
            }
        });
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeTrip();
            }
        });

        //set active in start app berlin
        berlin.setImageResource(R.drawable.ic_berlin_red);
        car_type = "BER";

        // Each car icon swaps all four images so only the chosen one shows its red version. It
        // also sets car_type, the code used in pricing and in confirm2.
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

        // Cancel has nothing to undo in the pickup stage, so it starts disabled; it is enabled
        // once the pickup is confirmed.
        cancelBtn.setEnabled(false);


        // In the pickup stage a missing search choice falls back to the GPS position. In the
        // drop-off stage destTrip is passed as it is, so a null drop-off leads to the "Please
        // select location" toast.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                if (placeAutocompleteFragmentSource.isVisible()) {
                    if (sourceTrip == null) {
                        selectToFromAndClickDone(current, "selectFrom");
                    } else {
                        selectToFromAndClickDone(sourceTrip, "selectFrom");

                    }
                } else if (placeAutocompleteFragmentDest.isVisible()) {
                    selectToFromAndClickDone(destTrip, "selectTo");
                }
            }
        });


        // Goes back to the pickup stage and clears the stored pickup.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "is Enable", Toast.LENGTH_LONG).show();
                cancelToFromLocation();
            }
        });


        // Calls requestCab2 again with the points already stored in preferences.
        doneBtnToCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceRequestCab2();

            }
        });

        // Abandons the request: both preference files are emptied, every activity in the task is
        // finished, and the dashboard starts fresh.
        cancelBtnCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
                sharedPreferencesFromDelet.edit().clear().commit();
                sharedPreferencesToDelet.edit().clear().commit();
                Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                finishAffinity();
                startActivity(intent);
                finish();

            }
        });

        // Submits the confirmation sheet; pricing and validation happen in callServiceComfire2.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceComfire2();
                // call comfire 2

            }
        });
        // Same abandon path as the retry sheet's cancel button.
        canclRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
                sharedPreferencesFromDelet.edit().clear().commit();
                sharedPreferencesToDelet.edit().clear().commit();
                Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                finishAffinity();
                startActivity(intent);
                finish();

            }
        });
    }


    /**
     * Registers this screen as the current activity in the shared app settings each time it comes
     * to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }

    //autoComplete object with editText
    public void setSearchTextShape(SupportPlaceAutocompleteFragment autocompleteFragment, String msg) {
        // Styles an autocomplete fragment: country filter "LB", the given hint, 12sp dark text, a
        // location icon in its first child, and a custom background. The casts of the fragment
        // root to LinearLayout and of its first child to ImageView depend on the places widget's
        // own view layout.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setCountry("LB")
                .build();
        autocompleteFragment.getView().setBackgroundColor(Color.WHITE);
        autocompleteFragment.setHint(msg);
        autocompleteFragment.setFilter(typeFilter);
        EditText searchEditText = autocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        searchEditText.setTextColor(Color.parseColor("#ff252525"));
        searchEditText.setHintTextColor(Color.parseColor("#ff858585"));
        ((ImageView) ((LinearLayout) autocompleteFragment.getView()).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location));
        autocompleteFragment.getView().setBackgroundResource(R.drawable.fragment_shap);
    }

    /**
     * Clears both stored points when the user leaves by Back, so a later trip request starts
     * empty.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
        sharedPreferencesFromDelet.edit().clear().commit();
        sharedPreferencesToDelet.edit().clear().commit();

    }

    /**
     * Runs once the map is ready. It centers on the GPS position when one exists, zooms to 15,
     * turns on the location layer if permitted, and applies any favorites passed in the launching
     * intent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);

        // When location is unavailable, current stays null and the camera is only zoomed, not
        // moved.
        gps = new GPSTracker(RequestTrip.this);
        if (gps.canGetLocation()) {
            loc_x_user = gps.getLatitude();
            loc_y_user = gps.getLongitude();

            current = new LatLng(loc_x_user, loc_y_user);
            Log.i("current", String.valueOf(current));

            mMap.moveCamera(CameraUpdateFactory.newLatLng(current));
            mMap.addMarker(new MarkerOptions().position(current));
        }
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        enableMyLocationIfPermitted();

        // Moves the view this code calls locationButton to the top of its RelativeLayout with a
        // 1400 px top margin. It is found by id 2 under the parent of the view with id 1; the old
        // top rule is removed before the new one is added.
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.setMargins(0, 1400, 0, 0);

        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Zoom 5 is the furthest out the user can go.
        mMap.setMinZoomPreference(5.0f);


        // A favorite chosen for either end arrives as a parcelable extra; both are null when the
        // screen was opened without one.
        favoritePlaceSource = getIntent().getParcelableExtra("showInformationPlaceSource");
        favoritePlaceDest = getIntent().getParcelableExtra("showInformationPlaceDest");

        // A drop-off favorite switches the screen to the drop-off stage and stores its coordinates
        // and name in selectTo, as a search pick would. The favorite holds coordinates as text, so
        // Double.valueOf throws if they are not numeric.
        if (favoritePlaceDest != null) {
            mMap.clear();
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

                SharedPreferences.Editor editor = sharedSelectTo.edit();
                editor.putString("loc_x_to", loc_x_to.toString());
                editor.putString("loc_y_to", loc_y_to.toString());
                editor.putString("destTrip", destTrip.toString());
                editor.putString("str_to", strTo);
                editor.commit();

            }

        }


        // A pickup favorite keeps the pickup stage. It sets sourceTrip, so Done will not fall back
        // to the GPS position.
        if (favoritePlaceSource != null) {
            loc_x_from = Double.valueOf(favoritePlaceSource.getLoc_x_place());
            loc_y_from = Double.valueOf(favoritePlaceSource.getLoc_y_place());
            sourceTrip = new LatLng(loc_x_from, loc_y_from);
            strFrom = favoritePlaceSource.getNameOnGoogleMap();
            Log.i("x,y", loc_x_from + "," + loc_y_from);

            mMap.addMarker(new MarkerOptions().position(sourceTrip));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(sourceTrip));

            SharedPreferences.Editor editor = sharedSelectFrom.edit();
            editor.putString("loc_x_from", loc_x_from.toString());
            editor.putString("loc_y_from", loc_y_from.toString());
            editor.putString("str_from", strFrom);
            editor.putString("sourceTrip", sourceTrip.toString());
            editor.commit();


        }

    }


    /**
     * If fine location is not granted, this only requests it and returns, so the location layer
     * stays off until this runs again with the permission held.
     */
    private void enableMyLocationIfPermitted() {
        if (ActivityCompat.checkSelfPermission(RequestTrip.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Builds a directions request. For example, origin (1.5, 2.5) and destination (3.5, 4.5) give
     * directions_url + "json?origin=1.5,2.5&destination=3.5,4.5&sensor=false".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        return getString(R.string.directions_url) + output + "?" + parameters;


    }

    /**
     * Reads the whole response body into one string with line breaks dropped. Any failure while
     * connecting or reading is logged and an empty string is returned; only closing the stream in
     * finally can still throw.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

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
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * A tap sets whichever end belongs to the visible stage, after clearing the map so one marker
     * remains. With both fragments hidden, after the drop-off is confirmed, a tap only clears the
     * map.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mMap.clear();
        if (placeAutocompleteFragmentSource.isVisible()) {
            mMap.addMarker(new MarkerOptions().position(latLng));
            loc_x_from = latLng.latitude;
            loc_y_from = latLng.longitude;
            sourceTrip = new LatLng(loc_x_from, loc_y_from);
            // The name comes from reverse geocoding and is empty when none is found.
            strFrom = getAddress(latLng);
            SharedPreferences.Editor editor = sharedSelectFrom.edit();
            editor.putString("loc_x_from", loc_x_from.toString());
            editor.putString("loc_y_from", loc_y_from.toString());
            editor.putString("str_from", strFrom);
            editor.putString("sourceTrip", sourceTrip.toString());
            editor.commit();
            Toast.makeText(getApplicationContext(), "SelectFrom", Toast.LENGTH_LONG).show();

        } else if (placeAutocompleteFragmentDest.isVisible()) {
            mMap.addMarker(new MarkerOptions().position(latLng));
            loc_x_to = latLng.latitude;
            loc_y_to = latLng.longitude;
            destTrip = new LatLng(loc_x_to, loc_y_to);
            strTo = getAddress(latLng);
            SharedPreferences.Editor editor = sharedSelectTo.edit();
            editor.putString("loc_x_to", loc_x_to.toString());
            editor.putString("loc_y_to", loc_y_to.toString());
            editor.putString("destTrip", destTrip.toString());
            editor.putString("str_to", strTo);
            editor.commit();
            Toast.makeText(getApplicationContext(), "SelectTo", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Reverse-geocodes one result and returns its feature name. It returns "" when there is no
     * result, when the name is null, or when the lookup throws IOException, which is also shown as
     * a toast. Geocoder blocks the calling thread, here the UI thread.
     */
    public String getAddress(LatLng latLng) {
        Geocoder geocoder;
        List<Address> addresses;
        Address obj;
        String result = "";
        geocoder = new Geocoder(this, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses.size() > 0) {

                obj = addresses.get(0);

                result = addresses.get(0).getFeatureName();

                Log.v("IGA", "Address" + result);
            } else {
                result = "";
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return result == null ? "" : result;
    }


    /**
     * Marks both ends with the red location icon, records the pair, and starts the asynchronous
     * route fetch. The line itself is added later, by ParserTask.
     */
    public void drawPath(double lat, double lng, double x, double y) {


        LatLng origin = new LatLng(lat, lng);
        LatLng dest = new LatLng(x, y);


        mMap.addMarker(new MarkerOptions().position(origin).icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));

        mMap.addMarker(new MarkerOptions().position(dest).icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));


        // Checks, whether start and end locations are captured
        if (markerPoints.size() > 1) {
            // With a pair already recorded, both the list and the map are emptied here, markers
            // from this call included, so the map then holds only the route drawn later.
            markerPoints.clear();
            mMap.clear();
        }

        // Adding new item to the ArrayList
        markerPoints.add(origin);
        markerPoints.add(dest);

        // Creating MarkerOptions
        MarkerOptions options = new MarkerOptions();

        // Setting the position of the marker
        options.position(origin);

        // Getting URL to the Google Directions API
        String url = getDirectionsUrl(origin, dest);

        // The download runs off the UI thread and hands its text to ParserTask in onPostExecute;
        // only ParserTask touches the map.
        DownloadTask downloadTask = new DownloadTask();

        // Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * An exception here leaves data empty, and ParserTask then fails to parse it.
         */
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Parsing runs in its own background task, so the UI thread only builds the polyline.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }


    /**
     * A class to parse the Google Directions response in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            // routes stays null when the JSON is empty or malformed. Otherwise it is a list of
            // routes, each a list of points keyed "lat" and "lng".
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * Runs on the UI thread, where map calls are allowed. Every route's points go into one
         * list and one red polyline of width 5; a null result adds an empty polyline.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            PolylineOptions lineOptions = new PolylineOptions();

            // Traversing through all the routes
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Adding all the points in the route to LineOptions

                    lineOptions.addAll(points);

                    lineOptions.width(5);
                    lineOptions.color(Color.RED);

                }
            }

            // Drawing polyline in the Google Map
            mMap.addPolyline(lineOptions);
        }
    }


    /**
     * Draws two drawables onto one bitmap sized to the red location icon: the red icon first, then
     * the requested drawable on top, at its own size from the top-left corner. Both callers pass
     * that same red icon, so the marker shows it drawn twice.
     */
    private BitmapDescriptor bitmapDescriptorFromVectorDestination(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawableMarker = ContextCompat.getDrawable(context, R.drawable.ic_my_location_red);
        vectorDrawableMarker.setBounds(0, 0, vectorDrawableMarker.getIntrinsicWidth(),
                vectorDrawableMarker.getIntrinsicHeight());

        Drawable vectorDrawableMarkerDestination = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawableMarkerDestination.setBounds(0, 0, vectorDrawableMarkerDestination.getIntrinsicWidth(),
                vectorDrawableMarkerDestination.getIntrinsicHeight());


        Bitmap bitmap = Bitmap.createBitmap(vectorDrawableMarker.getIntrinsicWidth(), vectorDrawableMarker.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        vectorDrawableMarker.draw(canvas);
        vectorDrawableMarkerDestination.draw(canvas);


        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Confirms the point of the current stage; msg, not the visible fragment, chooses the branch.
     * For the pickup it stores the point and shows the drop-off search. For the drop-off it stores
     * the point, hides both searches, draws the route from the stored strings, and asks the server
     * for prices.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void selectToFromAndClickDone(LatLng markerLocation, String msg) {
        // With no pickup chosen, the GPS position and its coordinates become the pickup. When GPS
        // gave none, markerLocation stays null and the toast below fires.
        if (placeAutocompleteFragmentSource.isVisible()) {
            if (sourceTrip == null) {
                markerLocation = current;
                loc_x_from = loc_x_user;
                loc_y_from = loc_y_user;
                sourceTrip = current;
            }

        }

        if (markerLocation == null) {
            Toast.makeText(getApplicationContext(), "Please select location", Toast.LENGTH_SHORT).show();

        } else if (markerLocation != null && msg.equals("selectFrom")) {

            // strFrom can still be empty here when the GPS fallback supplied the pickup, since no
            // name was looked up for it.
            SharedPreferences.Editor editor = sharedSelectFrom.edit();
            editor.putString("loc_x_from", loc_x_from.toString());
            editor.putString("loc_y_from", loc_y_from.toString());
            editor.putString("str_from", strFrom);
            editor.putString("sourceTrip", sourceTrip.toString());
            editor.commit();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(placeAutocompleteFragmentSource);
            fragmentTransaction.show(placeAutocompleteFragmentDest);
            fragmentTransaction.commit();
            // Cancel becomes usable so the user can return to the pickup stage.
            cancelBtn.setEnabled(true);
            doneBtn.setEnabled(true);
            mMap.clear();
            editor.putString("sourceTrip", sourceTrip.toString());


        } else if (markerLocation != null && msg.equals("selectTo")) {
            SharedPreferences.Editor editor = sharedSelectTo.edit();
            editor.putString("loc_x_to", loc_x_to.toString());
            editor.putString("loc_y_to", loc_y_to.toString());
            editor.putString("destTrip", destTrip.toString());
            editor.putString("str_to", strTo);
            editor.commit();


            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(placeAutocompleteFragmentSource);
            fragmentTransaction.hide(placeAutocompleteFragmentDest);
            fragmentTransaction.commit();


            // The pickup is read back from selectFrom rather than from the fields, so it must have
            // been committed earlier by this method's pickup branch or a selection listener. An
            // empty stored string makes parseDouble throw.
            getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
            String from_loc_lat = getSharedSelectFrom.getString("loc_x_from", "");
            String from_loc_lng = getSharedSelectFrom.getString("loc_y_from", "");

            getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
            String dest_loc_lat = getSharedSelectTo.getString("loc_x_to", "");
            String dest_loc_lng = getSharedSelectTo.getString("loc_y_to", "");

            editor.putString("destTrip", destTrip.toString());

            drawPath(Double.parseDouble(from_loc_lat), Double.parseDouble(from_loc_lng), Double.parseDouble(dest_loc_lat), Double.parseDouble(dest_loc_lng));


            // Prices are requested right after the route fetch starts; neither call waits for the
            // other.
            callServiceRequestCab2();

        }


    }

    /**
     * Undoes the pickup: it clears selectFrom and shows the pickup search again, with Done on and
     * Cancel off. sourceTrip in memory is kept, so a later Done can reuse it.
     */
    public void cancelToFromLocation() {
        sharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        sharedSelectFrom.edit().clear().commit();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(placeAutocompleteFragmentSource);
        fragmentTransaction.hide(placeAutocompleteFragmentDest);
        fragmentTransaction.commit();
        doneBtn.setEnabled(true);
        cancelBtn.setEnabled(false);

    }

    /**
     * Shows the retry/cancel sheet. setCancelable(false) blocks Back and outside taps, so one of
     * its two buttons must close it.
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
     * Shows the trip-options sheet, also not cancelable, after requestCab2 succeeds. A new dialog
     * is created on each call, around the same inflated layout.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void alterDialogToComfirm() {

        bottomSheetMenuDialogComfirm = new BottomSheetMenuDialog(this);
        bottomSheetMenuDialogComfirm.setContentView(alertLayoutComfirm2);
        bottomSheetMenuDialogComfirm.create();

        bottomSheetMenuDialogComfirm.setCancelable(false);


        bottomSheetMenuDialogComfirm.show();

    }


    /**
     * Replaces the date field's click listener with one that opens a picker at today's date, then
     * fires it at once, so this call itself opens the picker. The chosen date is written as
     * yyyy-MM-dd, the form later sent as pickup_date.
     */
    public void setDateTrip() {
        selectDate.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                int mMonth = calendar.get(Calendar.MONTH);
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(RequestTrip.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar myCalendar = Calendar.getInstance();
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String myFormat = "yyyy-MM-dd";
                        // A fixed locale keeps the digits and separators the same whatever the
                        // device language.
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                        selectDate.setText(sdf.format(myCalendar.getTime()));
                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });
        // callOnClick runs the listener just installed synchronously; later taps reach that
        // listener directly.
        selectDate.callOnClick();
    }

    /**
     * Works like setDateTrip for the time field. The picker shows a 12-hour clock but still
     * reports hourOfDay as 0 to 23.
     */
    public void setTimeTrip() {
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        RequestTrip.this, R.style.datepicker, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        // Zero-padded 24-hour text: for example, 9:05 PM becomes "21:05", so
                        // appending ":00" later gives a parseable HH:mm:ss.
                        selectTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, hour, minute, false);

                timePickerDialog.setTitle(R.string.select_time);
                timePickerDialog.show();
            }
        });
        selectTime.callOnClick();
    }

    ///////////////////////////////Service Request 2
    public void callServiceRequestCab2() {
        // Sends the stored pickup and drop-off to requestCab2 and, on success, fills the sheet's
        // prices and opens it. Every value comes from the preference files, so both points must
        // have been committed first.
        getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);

        String from_loc_lat = getSharedSelectFrom.getString("loc_x_from", "");
        String from_loc_lng = getSharedSelectFrom.getString("loc_y_from", "");

        String dest_loc_lat = getSharedSelectTo.getString("loc_x_to", "");
        String dest_loc_lng = getSharedSelectTo.getString("loc_y_to", "");

        String from_str = getSharedSelectFrom.getString("str_from", "");
        String dest_str = getSharedSelectTo.getString("str_to", "");


        String token = tokenDevice.toString();
        String cat1 = from_loc_lat.toString();
        String cat2 = from_loc_lng.toString();
        String cat3 = dest_loc_lat.toString();
        String cat4 = dest_loc_lng.toString();
        String cat5 = from_str;
        String cat6 = dest_str;
        // The hash input is the token, the four coordinate strings, both names and this fixed
        // suffix, joined with no separators in that order. Any change of order or value changes
        // the MD5 sent as hash.
        String cat7 = "HASH_SALT_PLACEHOLDER";

        String plaintext = (token + cat1 + cat2 + cat3 + cat4 + cat5 + cat6 + cat7);

        MD5EHash md5EHash = new MD5EHash();
        String hash = md5EHash.MD5(plaintext);


        // loaderManager must be set before this call; each reply path below dismisses it.
        loaderManager.showStartLoader(RequestTrip.this);


        Ion.with(getApplicationContext())
                .load(serverUrl + "/requestCab2")
                .setTimeout(15000)
                .setBodyParameter("token", tokenDevice.toString())
                .setBodyParameter("loc_lat", from_loc_lat.toString())
                .setBodyParameter("loc_long", from_loc_lng.toString())
                .setBodyParameter("dest_lat", dest_loc_lat.toString())
                .setBodyParameter("dest_long", dest_loc_lng.toString())
                .setBodyParameter("from_str", from_str)
                .setBodyParameter("dest_str", dest_str)
                .setBodyParameter("hash", hash.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onCompleted(Exception e, String result) {

                        // do stuff with the result or error
                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                // prices is read before status, so a reply without that array goes
                                // to the JSONException branch and no sheet opens.
                                JSONObject jsonObject = new JSONObject(result.toString());
                                JSONArray priceArray = jsonObject.getJSONArray("prices");

                                Log.i("requestCab2", jsonObject.toString());
                                String status = jsonObject.getString("status");

                                // A non-success status only dismisses the loader; nothing else is
                                // shown.
                                if (status.equals("success")) {
                                    // Done and Cancel are hidden here and stay hidden; from then
                                    // on only the sheet's buttons act.
                                    cancelBtn.setVisibility(View.GONE);
                                    doneBtn.setVisibility(View.GONE);
                                    req_id = jsonObject.getString("req_id");
                                    night_rate = jsonObject.getString("night_rate");
                                    day_start = jsonObject.getString("day_start");
                                    // The server's times get ":00" appended so they parse as
                                    // HH:mm:ss in isTimeBetweenTwoTime; for example, "07:00"
                                    // becomes "07:00:00".
                                    day_start = day_start + ":00";
                                    day_end = jsonObject.getString("day_end");
                                    day_end = day_end + ":00";
                                    two_way_rate = jsonObject.getString("two_way_rate");

                                    for (int i = 0; i < priceArray.length(); i++) {
                                        Prices priceItem = new Prices();

                                        JSONObject pricesObj = priceArray.getJSONObject(i);

                                        // Server car names map to labels: Berline, Van, VIP and
                                        // Airport. An unknown name sets no label, and that label
                                        // keeps its old text.
                                        if (pricesObj.getString("car_type").equals("Berline")) {
                                            priceBirlen.setText(pricesObj.getString("price"));
                                        }
                                        if (pricesObj.getString("car_type").equals("Van")) {
                                            priceVan.setText(pricesObj.getString("price"));
                                        }
                                        if (pricesObj.getString("car_type").equals("VIP")) {
                                            priceVip.setText(pricesObj.getString("price"));
                                        }
                                        if (pricesObj.getString("car_type").equals("Airport")) {
                                            priceAirPort.setText(pricesObj.getString("price"));
                                        }


                                        prices.add(priceItem);
                                    }
                                    alterDialogToComfirm();


                                }


                            } catch (JSONException ere) {

                                loaderManager.dismissStartLoader();
                                ere.printStackTrace();

                            }
                        } else {
                            // Network failures and the 15-second timeout land here.
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }

                    }
                });

    }


    ///////////////////////////////Service confire 2

    public void callServiceComfire2() {
        // Gathers the sheet's choices, works out date, time and price, checks that a date and time
        // were chosen, and posts to confirm2. The trip is saved and the screen closed only on a
        // success reply.
        nb_riders = riders.getSelectedItem().toString();
        switchState = twoAwaySwitch.isChecked();

        if (switchState) {
            stateAway = "1";
        } else {
            stateAway = "0";
        }
        // In now mode the clock supplies both parts. The pattern "yyyy-MM-dd kk:mm aaa" is split
        // on spaces, so index 0 is the date and index 1 the time, and the AM/PM part is dropped;
        // kk counts hours 1 to 24.
        if (nowDateTime.equals("now")) {
            Date date = new Date();
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm aaa");
            String formattedDate = dateFormat.format(date);
            String[] dateAndTime = formattedDate.split("\\ ");
            dateTrip = dateAndTime[0];
            timeTrip = dateAndTime[1];

        } else if (nowDateTime.equals("dateTime")) {
            dateTrip = selectDate.getText().toString();
            timeTrip = selectTime.getText().toString();
        }

        try {
            // The trip time gets seconds appended to match day_start and day_end. When it is not a
            // time, such as the literal "Time" checked below, parsing fails and isTimeInTimeWork
            // keeps its previous value.
            String timeTripIsWorkTime = timeTrip + ":00";
            isTimeInTimeWork = isTimeBetweenTwoTime(day_start, day_end, timeTripIsWorkTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        ////////////////////////////////////////////////////////////
        //one way in work time

        if (stateAway.equals("0") && isTimeInTimeWork) {
            // The four blocks are exclusive on stateAway and isTimeInTimeWork, so exactly one sets
            // calculatPrice: the label price, times two_way_rate for a round trip, times
            // night_rate outside the day window. For example, base 10, two_way_rate 2 and
            // night_rate 1.5 give 10 for a day one-way trip, 20 day two-way, 15 night one-way and
            // 30 night two-way.
            if (car_type.equals("BER")) {
                double priceBirline = Double.valueOf(priceBirlen.getText().toString());
                calculatPrice = priceBirline;
            } else if (car_type.equals("VAN")) {
                double priceVan1 = Double.valueOf(priceVan.getText().toString());
                calculatPrice = priceVan1;
            } else if (car_type.equals("VIP")) {
                double priceVip1 = Double.valueOf(priceVip.getText().toString());
                calculatPrice = priceVip1;
            } else if (car_type.equals("AIRPORT")) {
                double priceAirPort1 = Double.valueOf(priceAirPort.getText().toString());
                calculatPrice = priceAirPort1;
            }
        }
        /////////////////////////////////////////////////////////////
        //two way in work time

        if (stateAway.equals("1") && isTimeInTimeWork) {
            if (car_type.equals("BER")) {
                double priceBirline = Double.valueOf(priceBirlen.getText().toString());
                calculatPrice = priceBirline * Double.valueOf(two_way_rate);
            } else if (car_type.equals("VAN")) {
                double priceVan1 = Double.valueOf(priceVan.getText().toString());
                calculatPrice = priceVan1 * Double.valueOf(two_way_rate);
            } else if (car_type.equals("VIP")) {
                double priceVip1 = Double.valueOf(priceVip.getText().toString());
                calculatPrice = priceVip1 * Double.valueOf(two_way_rate);
            } else if (car_type.equals("AIRPORT")) {
                double priceAirPort1 = Double.valueOf(priceAirPort.getText().toString());
                calculatPrice = priceAirPort1 * Double.valueOf(two_way_rate);
            }
        }

        /////////////////////////////////////////////////////////////
        //one way in  out  work time
        if (stateAway.equals("0") && !isTimeInTimeWork) {
            if (car_type.equals("BER")) {
                double priceBirline = Double.valueOf(priceBirlen.getText().toString());
                calculatPrice = priceBirline * Double.valueOf(night_rate);
            } else if (car_type.equals("VAN")) {
                double priceVan1 = Double.valueOf(priceVan.getText().toString());
                calculatPrice = priceVan1 * Double.valueOf(night_rate);
            } else if (car_type.equals("VIP")) {
                double priceVip1 = Double.valueOf(priceVip.getText().toString());
                calculatPrice = priceVip1 * Double.valueOf(night_rate);
            } else if (car_type.equals("AIRPORT")) {
                double priceAirPort1 = Double.valueOf(priceAirPort.getText().toString());
                calculatPrice = priceAirPort1 * Double.valueOf(night_rate);
            }
        }

        /////////////////////////////////////////////////////////////
        //two way  out work time

        if (stateAway.equals("1") && !isTimeInTimeWork) {
            if (car_type.equals("BER")) {
                double priceBirline = Double.valueOf(priceBirlen.getText().toString());
                calculatPrice = priceBirline * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            } else if (car_type.equals("VAN")) {
                double priceVan1 = Double.valueOf(priceVan.getText().toString());
                calculatPrice = priceVan1 * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            } else if (car_type.equals("VIP")) {
                double priceVip1 = Double.valueOf(priceVip.getText().toString());
                calculatPrice = priceVip1 * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            } else if (car_type.equals("AIRPORT")) {
                double priceAirPort1 = Double.valueOf(priceAirPort.getText().toString());
                calculatPrice = priceAirPort1 * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            }
        }


        // Validation looks only for the literal texts "Date" and "Time". In now mode both come
        // from the clock, so they always pass.
        if (dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Date and Time....", Toast.LENGTH_SHORT).show();
        } else if (!dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Time....", Toast.LENGTH_SHORT).show();
        } else if (dateTrip.equals("Date") && !timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Date....", Toast.LENGTH_SHORT).show();
        } else {

            if (!dateTrip.equals("Date") && !timeTrip.equals("Time")) {

                String token = tokenDevice.toString();
                String cat1 = req_id.toString();
                String cat2 = nb_riders.toString();
                String cat3 = payment_method_type.toString();
                String cat4 = dateTrip.toString();
                String cat5 = timeTrip.toString();
                String cat6 = stateAway.toString();
                String cat7 = car_type.toString();
                // calculatPrice + "" gives the same text as String.valueOf in the price parameter;
                // for example, 30.0 becomes "30.0" in both, so the hash and the parameter agree.
                String cat8 = calculatPrice + "";
                String cat9 = "HASH_SALT_PLACEHOLDER";

                // Hash input order: token, req_id, riders, payment code, date, time, two-way flag,
                // car code, price, then the fixed suffix.
                String plaintext = (token + cat1 + cat2 + cat3 + cat4 + cat5 + cat6 + cat7 + cat8 + cat9);

                MD5EHash md5EHash = new MD5EHash();
                String hash = md5EHash.MD5(plaintext);


                getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);

                // The saved record uses the LatLng text stored with each point, not the place
                // names.
                String sourceTrips = getSharedSelectFrom.getString("sourceTrip", "");
                String destTrip = getSharedSelectTo.getString("destTrip", "");

                // The record is built before sending but written to the local database only on a
                // success reply.
                newRequestTaxi = new RequestTaxi();
                newRequestTaxi.setFrom(sourceTrips);
                newRequestTaxi.setTo(destTrip);
                newRequestTaxi.setTwo_way(stateAway.toString());
                newRequestTaxi.setPay_method(payment_method_select.toString());
                newRequestTaxi.setPickup_Date(dateTrip);
                newRequestTaxi.setPickup_time(timeTrip);
                newRequestTaxi.setPrice(String.valueOf(calculatPrice));
                newRequestTaxi.setNumberOfRiders(nb_riders.toString());
                newRequestTaxi.setCarType(car_type.toString());
                newRequestTaxi.setReqId(req_id.toString());

                loaderManager.showStartLoader(RequestTrip.this);


                Ion.with(getApplicationContext())
                        .load(serverUrl + "/confirm2")
                        .setTimeout(15000)
                        .setBodyParameter("token", tokenDevice.toString())
                        .setBodyParameter("req_id", req_id.toString())
                        .setBodyParameter("nb_riders", nb_riders.toString())
                        .setBodyParameter("pay_method", payment_method_type.toString())
                        .setBodyParameter("pickup_date", dateTrip.toString())
                        .setBodyParameter("pickup_time", timeTrip.toString())
                        .setBodyParameter("two_way", stateAway.toString())
                        .setBodyParameter("car_type", car_type.toString())
                        .setBodyParameter("price", String.valueOf(calculatPrice))
                        .setBodyParameter("hash", hash.toString())
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onCompleted(Exception e, String result) {

                                // do stuff with the result or error
                                if (e == null) {
                                    try {
                                        loaderManager.dismissStartLoader();
                                        JSONObject jsonObject = new JSONObject(result.toString());
                                        Log.i("comfirm2", jsonObject.toString());
                                        String status = jsonObject.getString("status");

                                        if (status.equals("success")) {

                                            Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_LONG).show();
                                            // On success the trip is saved, both point files are
                                            // cleared, and the task restarts at the dashboard.
                                            insertToDB(newRequestTaxi);
                                            sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                                            sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
                                            sharedPreferencesFromDelet.edit().clear().commit();
                                            sharedPreferencesToDelet.edit().clear().commit();

                                            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                                            finishAffinity();
                                            startActivity(intent);

                                            finish();


                                        } else {
                                            // Any other status is shown as a toast, and the sheet
                                            // stays open for another try.
                                            Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_LONG).show();
                                        }


                                    } catch (JSONException ere) {

                                        loaderManager.dismissStartLoader();
                                        ere.printStackTrace();

                                    }
                                } else {
                                    loaderManager.dismissStartLoader();
                                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                                }

                            }
                        });

            }

        }

    }


    /**
     * Tests initialTime <= currentTime < finalTime, all as HH:mm:ss text. When finalTime sorts
     * before initialTime, the window crosses midnight: the end moves to the next day, and so does
     * a current time earlier than the start. For example, 22:00:00 to 06:00:00 with 02:00:00 puts
     * 02:00 and 06:00 on the next day and returns true; 07:00:00 to 19:00:00 with 19:00:00 returns
     * false, since the end is exclusive.
     */
    public static boolean isTimeBetweenTwoTime(String initialTime, String finalTime,
                                               String currentTime) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date inTime = sdf.parse(initialTime);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(inTime);

        Date checkTime = sdf.parse(currentTime);
        Calendar calendar3 = Calendar.getInstance();
        calendar3.setTime(checkTime);


        Date finTime = sdf.parse(finalTime);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(finTime);

        // Plain string comparison works here because the texts are zero-padded and fixed width.
        if (finalTime.compareTo(initialTime) < 0) {
            calendar2.add(Calendar.DATE, 1);
            if (currentTime.compareTo(initialTime) < 0)
                calendar3.add(Calendar.DATE, 1);
        }

        java.util.Date actualTime = calendar3.getTime();
        if ((actualTime.after(calendar1.getTime())) ||
                actualTime.compareTo(calendar1.getTime()) == 0) {
            if (actualTime.before(calendar2.getTime())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Declared here but used from onCreate on; a Java field is visible to the whole class wherever
     * it is declared.
     */
    private RequestTaxi newRequestTaxi;
    private DBManager dbManager;
    private ChangeLanguge changeLanguge;
    private DBManagerPayment dbManagerPayment;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";

    /**
     * Writes the request built in callServiceComfire2 into the local trips table and turns the
     * two-way flag into "One way" or "Two way". The record written is always newRequestTaxi,
     * whatever argument is passed; the last three columns are stored as null.
     */
    public void insertToDB(RequestTaxi requestTaxi) {
        requestTaxi = new RequestTaxi();
        requestTaxi = newRequestTaxi;
        // The database is opened for this one insert and closed after it.
        dbManager.open();
        String from = requestTaxi.getFrom().toString();
        String to = requestTaxi.getTo().toString();
        String typeWay = "";
        if (requestTaxi.getTwo_way().equals("0")) {
            typeWay = "One way";
        } else {
            typeWay = "Two way";
        }
        String payMethod = requestTaxi.getPay_method();
        String date = requestTaxi.getPickup_Date().toString();
        String time = requestTaxi.getPickup_time().toString();
        String price = requestTaxi.getPrice().toString();
        String riders = requestTaxi.getNumberOfRiders().toString();
        String carType = requestTaxi.getCarType().toString();
        String reqId = requestTaxi.getReqId().toString();

        dbManager.insert(
                from,
                to,
                typeWay,
                payMethod,
                date,
                time,
                price,
                riders,
                carType,
                reqId,
                null,
                null,
                null
        );
        Toast.makeText(getApplicationContext(), "Insert............", Toast.LENGTH_SHORT).show();

        dbManager.close();
    }






}
