/*
 * Lets a rider pick a pickup and a drop-off on a map, sends them to the server for prices, and
 * then confirms a taxi request with car type, payment, riders, date and a one-way or two-way
 * choice. Pickup and drop-off come from the autocomplete fragments, map taps, favorite places in
 * the launching intent or the GPS position, and each choice is written to the selectFrom and
 * selectTo preference files, which the later steps read back. Fragment visibility marks the step:
 * Done moves from pickup to drop-off, then draws the route through the Directions API with
 * DownloadTask and ParserTask and calls requestCab2, whose rates and prices fill a bottom-sheet
 * form. Submit computes the fare, posts it to confirm2, stores the trip in the local database and
 * returns to Dashboard, while back and both cancel paths clear the preference files.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.Manifest;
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
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.brivalix.grabacab.userapp.grabcab.Utils.Payment;
import com.brivalix.grabacab.userapp.grabcab.model.Prices;
import com.brivalix.grabacab.userapp.grabcab.model.RequestTaxi;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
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
import com.koushikdutta.ion.builder.Builders;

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

/**
 * Acts as its own map callbacks: onMapReady wires the map once it loads, and onMapClick turns taps
 * into a pickup or drop-off depending on which autocomplete fragment is visible. Many methods read
 * and write the fields below directly, so the order in which they run matters.
 */
public class RequestTrip extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Passed to requestPermissions in enableMyLocationIfPermitted to tag the location permission
     * request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;


    //sharedPreferencesLan
    private ChangeLanguge changeLanguge;
    /**
     * Opened on the "language" preference file; its "lan" key, default "en", picks the locale
     * applied in onCreate and decides whether the toolbar shows the back arrow or the forward
     * arrow.
     */
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";

    /**
     * Latitude is kept in the x fields and longitude in the y fields. They stay null until a
     * pickup or drop-off is chosen by autocomplete, map tap, favorite place or GPS fallback, and
     * they are written to the preference files through toString.
     */
    Double loc_x_from, loc_y_from, loc_x_to, loc_y_to;
    /**
     * Set in onMapReady only when GPSTracker reports a location; current is built from them and
     * becomes the pickup when Done is pressed on the pickup step with nothing chosen. Without a
     * GPS fix current stays null, and Done then only shows the select-location toast.
     */
    Double loc_x_user, loc_y_user;
    LatLng current;

    /**
     * Null until a pickup is chosen; selectToFromAndClickDone treats null as nothing picked and
     * substitutes the GPS position.
     */
    LatLng sourceTrip;
    /**
     * Handle on the "selectFrom" preference file, which holds loc_x_from, loc_y_from, str_from and
     * sourceTrip as strings; the route drawing and callServiceRequestCab2 read the pickup back
     * from this file, not from the fields.
     */
    SharedPreferences sharedSelectFrom;

    LatLng destTrip;

    /**
     * Handle on the "selectTo" preference file, which holds loc_x_to, loc_y_to, str_to and
     * destTrip as strings, mirroring the pickup file.
     */
    SharedPreferences sharedSelectTo;
    /**
     * Reopened on the same two files wherever the flow ends (back, either cancel button, a
     * confirmed request) and used only to clear them, so a later visit starts with no stored
     * locations.
     */
    SharedPreferences sharedPreferencesFromDelet, sharedPreferencesToDelet;
    SharedPreferences getSharedSelectFrom, getSharedSelectTo;
    /**
     * Assigned in onMapReady. The place listeners, map taps and Done handling all call it, so they
     * need the map to have loaded first.
     */
    GoogleMap mMap;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentSource;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentDest;
    private DBManager dbManager;
    SupportMapFragment mapFragment;
    /**
     * doneBtn and cancelBtn live in the activity layout and move the user between the pickup and
     * drop-off steps; the other two belong to the inflated confirm-or-cancel layout.
     */
    Button doneBtn, cancelBtn, doneBtnToCallService, cancelBtnCallService;
    /**
     * Both are inflated once in onCreate with no parent and later become the content of bottom
     * sheet dialogs; their child views are looked up right after inflation, before any dialog
     * exists.
     */
    View alertLayoutComfirmToCallService, alertLayoutComfirm2;
    BottomSheetMenuDialog bottomSheetMenuDialogComfirmToCallService, bottomSheetMenuDialogComfirm;
    LoaderManager loaderManager;

    /**
     * Place names sent with the first request and folded into its hash. They are filled from an
     * autocomplete place name, a favorite's map name or the reverse-geocoded feature name, and
     * stay empty when none of these ran.
     */
    String strFrom = "", strTo = "";

    /**
     * Remembers the last origin and destination given to drawPath; when it already holds a pair,
     * drawPath clears it and the map before storing the new pair.
     */
    ArrayList<LatLng> markerPoints;
    //form request cab
    private ImageView berlin, van, vip, airport;
    /**
     * The four price views are filled with the server's price strings and later read back with
     * Double.valueOf, so the text for the chosen car type must be a number when Submit is pressed;
     * selectDate and selectTime show the chosen pickup date and time.
     */
    private TextView priceBirlen, priceVan, priceVip, priceAirPort, selectDate, selectTime;
    private Spinner riders;
    String tokenDevice;
    /**
     * Final fare set in callServiceComfire2 from the shown price and the server's multipliers. It
     * is sent to confirm2, stored in the local record and appended to the request hash in its
     * double form, for example 15.0.
     */
    private double calculatPrice;
    String serverUrl;
    //arrayList prices
    List<Prices> prices = new ArrayList<>();
    private String dateTrip, timeTrip;
    /**
     * Form state for the second request: car_type is BER, VAN, VIP or AIRPORT, payment_method_type
     * is COD or CC, nowDateTime is now or dateTime, stateAway is 0 for one way and 1 for two way,
     * and nb_riders is the selected spinner text from 1 to 7.
     */
    private String car_type = "BER",
            payment_method_select = "",
            payment_method_type = "",
            nowDateTime = "now",
            stateAway = "0",
            nb_riders = "1";
    /**
     * Filled from a successful requestCab2 response. req_id identifies the request in confirm2,
     * day_start and day_end bound the day window once :00 is appended, and night_rate and
     * two_way_rate are multipliers parsed with Double.valueOf when the fare is computed.
     */
    String req_id = "", night_rate = "", day_start = "", day_end = "", two_way_rate = "";
    private List<String> listPaymentMethod = new ArrayList<>();
    private RequestTaxi newRequestTaxi;
    private RadioButton nowRadio, dateTimeRadio;
    private Switch twoAwaySwitch;
    private Boolean switchState;
    private List<String> ridersList = new ArrayList<>();
    private List<Payment> listPaymentAll = new ArrayList<>();
    private DBManagerPayment dbManagerPayment;
    /**
     * Result of the day-window test in callServiceComfire2. It is assigned only when parsing
     * succeeds, so a ParseException leaves the value from the previous submit, or false the first
     * time.
     */
    boolean isTimeInTimeWork = false;
    private GPSTracker gps;


    private ArrayList<FavoritePlace> favoritePlaceArrayList;
    ImageView selectFavoruitPlaceRequestTaxi_source, selectFavoruitPlaceRequestTaxi_dest;
    private Button submit, canclRequest;

    /**
     * Read from the launching intent in onMapReady; a non-null value pre-fills the pickup or the
     * drop-off.
     */
    private FavoritePlace favoritePlaceSource;
    private FavoritePlace favoritePlaceDest;

    private DBMangerPlace dbMangerPlace;

    int OPEN_ACTIVITY_FROM_SOURCE = 1;
    int OPEN_ACTIVITY_FROM_DESTINATION = 2;

    /**
     * Publishes this activity as AppSettings.currentActivity on every resume, so code that reads
     * that static field reaches whichever screen came to the front last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }

    /**
     * Applies the saved language before setContentView so the layout inflates with the chosen
     * locale. It then builds the toolbar, the two autocomplete fragments, the car and payment form
     * held in alertLayoutComfirm2 and every click handler. At the end only the pickup fragment is
     * visible; the drop-off fragment is hidden, so the screen starts on the pickup step.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_request_trip);


        Toolbar toolbars = findViewById(R.id.request_trip_toolbar);
        setSupportActionBar(toolbars);
        // The title goes through Html.fromHtml so the small tags render it in a smaller font
        // instead of showing as literal text.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + this.getString(R.string.RequestTripTitle) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        sharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        sharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);

        // Only the exact value "en" gets the back-button image; every other language gets the
        // forward arrow. Both are tinted with colorPrimaryDark using SRC_ATOP, which keeps the
        // icon's shape and replaces its colour.
        if (lan.equals("en")) {
            Drawable arrow = getResources().getDrawable(R.drawable.back_button_image);
            arrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrow);
        } else {
            Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            arrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(arrow);


        }


        LayoutInflater inflater = getLayoutInflater();


        // Inflated with a null parent because they are attached later, when
        // alterDialogToCallService or alterDialogToComfirm sets them as dialog content.
        alertLayoutComfirmToCallService = inflater.inflate(R.layout.comfirm_cancel_dialog, null);

        alertLayoutComfirm2 = inflater.inflate(R.layout.layout_comfirm2, null);

        markerPoints = new ArrayList<>();
        // serverUrl is the base for the requestCab2 and confirm2 endpoints; tokenDevice is sent as
        // the token parameter and starts both hash strings.
        serverUrl = getResources().getString(R.string.server_url);
        tokenDevice = new MyToken(RequestTrip.this).getToken();
        dbManager = new DBManager(this.getApplicationContext());

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.requestTripMap);
        // The map loads asynchronously and onMapReady runs later; until then mMap is null.
        mapFragment.getMapAsync(RequestTrip.this);


        // source map
        placeAutocompleteFragmentSource = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi);
        // Both fragments get the same styling and country filter and differ only in their hint
        // text.
        setSearchTextShape(placeAutocompleteFragmentSource, this.getString(R.string.select_from));

        //dest map
        placeAutocompleteFragmentDest = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi_dest);
        setSearchTextShape(placeAutocompleteFragmentDest, this.getString(R.string.select_to));

        placeAutocompleteFragmentSource
                .setOnPlaceSelectedListener(new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        // Clearing first leaves only the new pickup marker on the map. commit
                        // writes synchronously, so the values are already in the file when Done
                        // reads them back.
                        mMap.clear();
                        loc_x_from = place.getLatLng().latitude;
                        loc_y_from = place.getLatLng().longitude;
                        sourceTrip = new LatLng(loc_x_from, loc_y_from);
                        // getName returns a CharSequence; the cast relies on it being a String at
                        // run time.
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
                    public void onError(com.google.android.gms.common.api.Status status) {

                    }
                });

        //  dest map
        placeAutocompleteFragmentDest
                .setOnPlaceSelectedListener(new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(Place place) {
                        // Mirrors the pickup listener for the drop-off: the map is cleared, one
                        // marker is added and the four selectTo keys are written.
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
                    public void onError(com.google.android.gms.common.api.Status status) {

                    }
                });

        // Which fragment is visible is the only record of the current step. Pickup visible means
        // choosing the pickup, drop-off visible means choosing the drop-off, and both hidden means
        // the route and fare form stage. onMapClick, the Done button and selectToFromAndClickDone
        // all branch on it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(placeAutocompleteFragmentDest);
        ft.commit();
        //Cancel and Done Btn


        doneBtn = findViewById(R.id.doneBtn);
        cancelBtn = findViewById(R.id.cancelBtn);


        // These views come from the inflated layouts, not the activity layout, so they are found
        // through those layouts' findViewById.
        doneBtnToCallService = alertLayoutComfirmToCallService.findViewById(R.id.doneBtnToCallService);
        cancelBtnCallService = alertLayoutComfirmToCallService.findViewById(R.id.cancelBtnCallService);
        //elements of request cab form view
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
        submit = alertLayoutComfirm2.findViewById(R.id.submit);
        canclRequest = alertLayoutComfirm2.findViewById(R.id.canclRequest);

        // main
        selectFavoruitPlaceRequestTaxi_source = findViewById(R.id.selectFavoruitPlaceRequestTaxi_source);
        selectFavoruitPlaceRequestTaxi_dest = findViewById(R.id.selectFavoruitPlaceRequestTaxi_dest);
        favoritePlaceArrayList = new ArrayList<>();
        dbMangerPlace = new DBMangerPlace(this.getApplicationContext());
        favoritePlaceArrayList = dbMangerPlace.selectAllFavoritePlace();


        selectFavoruitPlaceRequestTaxi_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequestTrip.this.getApplicationContext(), FavoritePlaceActivity.class);
                intent.putExtra("nameActivity", "RequestTripSource");
                intent.putExtra("source", "source");
                startActivity(intent);


            }
        });
        selectFavoruitPlaceRequestTaxi_dest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(RequestTrip.this.getApplicationContext(), FavoritePlaceActivity.class);
                intent.putExtra("nameActivity", "RequestTripDest");
                intent.putExtra("dest", "dest");
                startActivity(intent);
            }
        });

        //end main

        for (int i = 1; i < 8; i++) {
            ridersList.add("" + i);
        }
        ArrayAdapter<String> riderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ridersList);
        riders.setAdapter(riderAdapter);

        dbManagerPayment = new DBManagerPayment(this.getApplicationContext());
        listPaymentAll = dbManagerPayment.selectAllPaymentMethod();
        // Saved card names come first and "Cash" is appended last, so with no saved cards the list
        // holds only "Cash". Choosing "Cash" sets COD and any other name sets CC; the display name
        // goes into the local record, while the code goes to the server.
        for (int i = 0; i < listPaymentAll.size(); i++) {
            listPaymentMethod.add(listPaymentAll.get(i).getCardName());
        }
        listPaymentMethod.add("Cash");
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                        listPaymentMethod);
        spinnerPayment.setAdapter(adapter);
        spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (listPaymentMethod.get(position).equals("Cash")) {
                    payment_method_type = "COD";
                } else {
                    payment_method_type = "CC";
                }
                payment_method_select = listPaymentMethod.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The pickup time starts as now, with the date and time views disabled. Each radio
        // listener unchecks the other when it becomes checked, which keeps one mode selected, and
        // only dateTime mode enables the date and time views.
        nowRadio.setChecked(true);
        selectDate.setEnabled(false);
        selectTime.setEnabled(false);
        nowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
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
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    nowRadio.setChecked(false);
                    selectDate.setEnabled(true);
                    selectTime.setEnabled(true);
                    nowDateTime = "dateTime";
                }
            }
        });
        // The first tap calls setDateTrip, which swaps in a listener that opens the picker and
        // then fires that listener at once; later taps go straight to the new listener.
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

        // Berline is the default choice. Each car listener below resets the other three icons to
        // their plain drawable, sets its own to the red one and sets car_type, so the red icon
        // always matches car_type.
        berlin.setImageResource(R.drawable.ic_berlin_red);
        car_type = "BER";


        van.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                van.setImageResource(R.drawable.ic_van_red);
                berlin.setImageResource(R.drawable.ic_berlin);
                vip.setImageResource(R.drawable.ic_vip);
                airport.setImageResource(R.drawable.ic_airport);
                car_type = "VAN";
            }
        });
        berlin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                van.setImageResource(R.drawable.ic_van);
                berlin.setImageResource(R.drawable.ic_berlin_red);
                vip.setImageResource(R.drawable.ic_vip);
                airport.setImageResource(R.drawable.ic_airport);
                car_type = "BER";
            }
        });
        vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                van.setImageResource(R.drawable.ic_van);
                berlin.setImageResource(R.drawable.ic_berlin);
                vip.setImageResource(R.drawable.ic_vip_red);
                airport.setImageResource(R.drawable.ic_airport);
                car_type = "VIP";
            }
        });
        airport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                van.setImageResource(R.drawable.ic_van);
                berlin.setImageResource(R.drawable.ic_berlin);
                vip.setImageResource(R.drawable.ic_vip);
                airport.setImageResource(R.drawable.ic_airport_red);
                car_type = "AIRPORT";
            }
        });
        // Cancel starts disabled because the pickup step has nothing to go back to;
        // selectToFromAndClickDone enables it once the pickup is stored.
        cancelBtn.setEnabled(false);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Done acts on the visible step. On the pickup step it uses the chosen place, or
                // the GPS position when none was chosen. On the drop-off step it uses the chosen
                // destination, and a null destination produces the select-location toast. With
                // both fragments hidden, Done does nothing.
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


        // Shows a toast and returns to the pickup step through cancelToFromLocation.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(RequestTrip.this.getApplicationContext(), "is Enable", Toast.LENGTH_LONG).show();
                cancelToFromLocation();
            }
        });


        doneBtnToCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callServiceRequestCab2();
            }
        });


        // Abandons the request: clears both location files, closes every activity in the task with
        // finishAffinity and starts Dashboard fresh.
        cancelBtnCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
                sharedPreferencesFromDelet.edit().clear().commit();
                sharedPreferencesToDelet.edit().clear().commit();
                Intent intent = new Intent(RequestTrip.this.getApplicationContext(), Dashboard.class);
                RequestTrip.this.finishAffinity();
                RequestTrip.this.startActivity(intent);
                RequestTrip.this.finish();

            }
        });


        // Submit reads the form and sends the confirm2 request through callServiceComfire2.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callServiceComfire2();
            }
        });
        // Mirrors the other cancel handler: wipes both location files and restarts at Dashboard.
        canclRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
                sharedPreferencesFromDelet.edit().clear().commit();
                sharedPreferencesToDelet.edit().clear().commit();
                Intent intent = new Intent(RequestTrip.this.getApplicationContext(), Dashboard.class);
                RequestTrip.this.finishAffinity();
                RequestTrip.this.startActivity(intent);
                RequestTrip.this.finish();
            }
        });
    }


    /**
     * Styles an autocomplete fragment. It restricts suggestions to the country code LB, sets the
     * hint, sets the search text to 12sp with dark text and a grey hint, and swaps the leading
     * icon for ic_my_location. It casts the fragment's root view to LinearLayout and that view's
     * first child to ImageView, so a different widget layout would throw ClassCastException.
     */
    public void setSearchTextShape(SupportPlaceAutocompleteFragment autocompleteFragment, String str) {
// Filter results by a specific country
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setCountry("LB")
                .build();
        // This white background is replaced at the end by the fragment_shap drawable, which is the
        // background that stays visible.
        autocompleteFragment.getView().setBackgroundColor(Color.WHITE);
        autocompleteFragment.setHint(str);
        autocompleteFragment.setFilter(autocompleteFilter);
        EditText searchEditText = autocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.f);
        searchEditText.setTextColor(Color.parseColor("#ff252525"));
        searchEditText.setHintTextColor(Color.parseColor("#ff858585"));

        LinearLayout linearLayout = ((LinearLayout) autocompleteFragment.getView());

        ImageView imageView = (ImageView) linearLayout.getChildAt(0);
        imageView.setImageDrawable(RequestTrip.this.getResources().getDrawable(R.drawable.ic_my_location));
        autocompleteFragment.getView().setBackgroundResource(R.drawable.fragment_shap);

    }


    /**
     * Clears both location files after the default back handling, so a later visit does not start
     * with earlier picks.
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
     * Runs once the map loads. It registers the tap listener, centres on the GPS position with a
     * marker when one is available, zooms to 15, turns on the my-location layer if permitted, and
     * moves the my-location button. It then applies any favorite places passed in the launching
     * intent. The drop-off favorite is applied before the pickup favorite, so with both present
     * the map keeps both markers and the camera ends on the pickup.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        gps = new GPSTracker(RequestTrip.this);

        if (gps.canGetLocation()) {
            loc_x_user = gps.getLatitude();
            loc_y_user = gps.getLongitude();
            current = new LatLng(loc_x_user, loc_y_user);
            Log.i("current", String.valueOf(current));
            mMap.moveCamera(CameraUpdateFactory.newLatLng(current));
            mMap.addMarker(new MarkerOptions().position(current));
        }
        // The zoom runs even without a GPS fix, so the camera then zooms in on its default
        // position.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        enableMyLocationIfPermitted();
        // The lookup and casts assume the map's view tree places that button inside a
        // RelativeLayout; any other arrangement throws here.
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // align the my-location button to the top and push it down with a top margin
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // Removing the rule first with 0 and then setting it to TRUE anchors the button to the
        // top; the 1400-pixel top margin then pushes it down the screen.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.setMargins(0, 1400, 0, 0);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMinZoomPreference(5);
//from favorite place
        favoritePlaceSource = getIntent().getParcelableExtra("showInformationPlaceSource");
        favoritePlaceDest = getIntent().getParcelableExtra("showInformationPlaceDest");
        // A drop-off favorite jumps straight to the drop-off step by hiding the pickup fragment
        // and showing the drop-off one, so the next Done treats the selection as the destination.
        if (favoritePlaceDest != null) {
            mMap.clear();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(placeAutocompleteFragmentSource);
            ft.show(placeAutocompleteFragmentDest);
            ft.commit();
            if (favoritePlaceDest != null) {
                // Favorite coordinates are stored as strings; Double.valueOf throws
                // NumberFormatException if one is not a number.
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
        // A pickup favorite fills the same fields and selectFrom keys as an autocomplete pick but
        // leaves fragment visibility unchanged.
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
     * Turns on the my-location layer only when fine location is already granted at the time of the
     * call. Otherwise it only asks for the permission, tagged with
     * LOCATION_PERMISSION_REQUEST_CODE, and the layer stays off here.
     */
    private void enableMyLocationIfPermitted() {
        // Enable the my location layer if the permission has been granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
            }
        }


    }


    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }


    /**
     * Fetches the URL with a plain GET and returns the body with its line breaks removed, which
     * does not affect JSON. Any exception inside the try is logged, and the empty string is
     * returned. The call blocks, and it is called only from DownloadTask's background method.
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
     * Each tap clears the map, so any earlier marker or route disappears, and then stores the tap
     * as the pickup or the drop-off depending on the visible fragment. With both fragments hidden,
     * the tap only clears the map, which removes the drawn route and markers.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mMap.clear();
        if (placeAutocompleteFragmentSource.isVisible()) {
            mMap.addMarker(new MarkerOptions().position(latLng));
            loc_x_from = latLng.latitude;
            loc_y_from = latLng.longitude;
            sourceTrip = new LatLng(loc_x_from, loc_y_from);
            // The place name comes from reverse geocoding and is the empty string when the
            // geocoder finds nothing.
            strFrom = getAddress(latLng);


            //Shared from and all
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


            //Shared from destination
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
     * Asks the Geocoder for at most one result and returns its feature name. An empty result list
     * or a null feature name gives the empty string. An IOException shows its message in a toast
     * and also gives the empty string.
     */
    public String getAddress(LatLng place) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String result = "";
        try {

            List<Address> addressList = geocoder.getFromLocation(place.latitude, place.longitude, 1);
            if (addressList.size() > 0) {
                Address obj = addressList.get(0);
                result = addressList.get(0).getFeatureName();
                Log.v("IGA", "Address" + result);

            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return result == null ? "" : result;
    }


    /**
     * Marks both ends with the red location icon, then starts the route download. DownloadTask
     * fetches the Directions JSON off the main thread and hands it to ParserTask, which draws the
     * polyline once parsing finishes, so this call returns before the route appears.
     */
    public void drawPath(double originLat, double originLong, double destLat, double destLong) {
        LatLng origin = new LatLng(originLat, originLong);
        LatLng dest = new LatLng(destLat, destLong);

        mMap.addMarker(new MarkerOptions().position(origin).icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));
        mMap.addMarker(new MarkerOptions().position(dest).icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));


        // When a previous pair is stored, the list and the whole map are cleared before the new
        // pair is stored; on the first call the list is empty and nothing is cleared.
        if (markerPoints.size() > 1) {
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

        // An AsyncTask instance can run only once, so a new one is created for every route.
        DownloadTask downloadTask = new DownloadTask();

// Start downloading json data from Google Directions API
        downloadTask.execute(url);
    }


    /**
     * Runs the download in the background with the first URL argument and passes the text,
     * possibly empty, to a new ParserTask on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                // Failures are logged and the empty string is passed on; ParserTask then fails to
                // build a JSONObject and yields null routes.
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }

    /**
     * A class to parse the Google Directions in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                // DirectionsJSONParser turns the response into routes, each a list of points
                // stored as maps with "lat" and "lng" string values. Any exception, including one
                // caused by empty or non-JSON input, leaves routes null.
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
            // Every point is parsed with Double.parseDouble and added to one red polyline of width
            // 5. With a null result nothing is added, and an empty polyline is put on the map.
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            PolylineOptions lineOptions = new PolylineOptions();

            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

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
     * Draws the fixed ic_my_location_red drawable, then vectorResId on top of it, into one
     * ARGB_8888 bitmap sized to the first drawable's intrinsic size, so a larger second drawable
     * is cropped. Both callers here pass the same resource, so the two layers coincide.
     */
    private BitmapDescriptor bitmapDescriptorFromVectorDestination(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawableDestination = ContextCompat.getDrawable(context, R.drawable.ic_my_location_red);
        vectorDrawableDestination.setBounds(0, 0, vectorDrawableDestination.getIntrinsicWidth(), vectorDrawableDestination.getIntrinsicHeight());
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawableDestination.getIntrinsicWidth(), vectorDrawableDestination.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawableDestination.draw(canvas);
        vectorDrawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);


    }

    /**
     * Moves the flow forward from the visible step. On the pickup step with nothing chosen it
     * takes the GPS position, and a null location then means no GPS fix, so only a toast is shown.
     * For selectFrom it stores the pickup, switches to the drop-off step, enables Cancel and
     * clears the map. For selectTo it stores the drop-off, hides both fragments, reads both ends
     * back from the preference files, draws the route and sends the first request.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void selectToFromAndClickDone(LatLng markerLocation, String strFromNewSelect) {
        if (placeAutocompleteFragmentSource.isVisible() && sourceTrip == null) {
            markerLocation = current;
            loc_x_from = loc_x_user;
            loc_y_from = loc_y_user;
            sourceTrip = current;
        }
        if (markerLocation == null) {
            Toast.makeText(this.getApplicationContext(), "Please select location", Toast.LENGTH_SHORT).show();
        } else if (markerLocation != null && strFromNewSelect.equals("selectFrom")) {
            //Shared from and all
            SharedPreferences.Editor editor = sharedSelectFrom.edit();
            editor.putString("loc_x_from", loc_x_from.toString());
            editor.putString("loc_y_from", loc_y_from.toString());
            editor.putString("str_from", strFrom);
            editor.putString("sourceTrip", sourceTrip.toString());
            editor.commit();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(placeAutocompleteFragmentSource);
            ft.show(placeAutocompleteFragmentDest);
            ft.commit();
            cancelBtn.setEnabled(true);
            doneBtn.setEnabled(true);
            mMap.clear();
            editor.putString("sourceTrip", sourceTrip.toString());

        } else if (markerLocation != null && strFromNewSelect.equals("selectTo")) {
            SharedPreferences.Editor editor = sharedSelectTo.edit();
            editor.putString("loc_x_to", loc_x_to.toString());
            editor.putString("loc_y_to", loc_y_to.toString());
            editor.putString("destTrip", destTrip.toString());
            editor.putString("str_to", strTo);
            editor.commit();


            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(placeAutocompleteFragmentSource);
            ft.hide(placeAutocompleteFragmentDest);
            ft.commit();
            getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
            // Coordinates are read back from the files rather than from the fields. parseDouble
            // throws NumberFormatException when a key is missing, because the default value is the
            // empty string.
            double latFromRequeset = Double.parseDouble(getSharedSelectFrom.getString("loc_x_from", ""));
            double lngfromRequeset = Double.parseDouble(getSharedSelectFrom.getString("loc_y_from", ""));

            getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
            double latToRequeset = Double.parseDouble(getSharedSelectTo.getString("loc_x_to", ""));
            double lngToRequeset = Double.parseDouble(getSharedSelectTo.getString("loc_y_to", ""));
            editor.putString("destTrip", destTrip.toString());

            drawPath(latFromRequeset, lngfromRequeset, latToRequeset, lngToRequeset);

            //form request cab
            callServiceRequestCab2();
        }

    }

    /**
     * Returns to the pickup step. It clears only the selectFrom file, shows the pickup fragment,
     * hides the drop-off one and disables Cancel again. The selectTo file is left unchanged.
     */
    public void cancelToFromLocation() {
        sharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        sharedSelectFrom.edit().clear().commit();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(placeAutocompleteFragmentSource);
        ft.hide(placeAutocompleteFragmentDest);
        ft.commit();
        doneBtn.setEnabled(true);
        cancelBtn.setEnabled(false);
    }

    /**
     * Shows the confirm-or-cancel layout in a new bottom sheet; setCancelable(false) stops back
     * presses and outside taps from closing it, so only its buttons leave the sheet.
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
     * After prices arrive, shows the car, payment, rider and date form in a new non-cancelable
     * bottom sheet; only Submit or the cancel button inside it move on.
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
     * Replaces the date view's click listener with one that opens a DatePickerDialog starting on
     * today, then fires it immediately. The picked date is shown as yyyy-MM-dd using a fixed
     * French locale; the picker's month is zero-based, so month index 2 prints as 03.
     */
    public void setDateTrip() {
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int nYear = c.get(Calendar.YEAR);
                int nMonth = c.get(Calendar.MONTH);
                int nDate = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(RequestTrip.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat formay = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                        selectDate.setText(formay.format(calendar.getTime()));

                    }
                }, nYear, nMonth, nDate);
                datePickerDialog.show();
            }
        });
        selectDate.callOnClick();
    }

    /**
     * Follows the same pattern for the time. The dialog opens on the current time in 12-hour mode,
     * but the result is written as zero-padded 24-hour HH:mm, so 9 and 5 become 09:05.
     * callServiceComfire2 appends :00 to this text before the day-window test.
     */
    public void setTimeTrip() {
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(RequestTrip.this, R.style.datepicker
                        , new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        selectTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, hour, min, false);
                timePickerDialog.setTitle(R.string.select_time);
                timePickerDialog.show();
            }
        });
        selectTime.callOnClick();
    }

    /**
     * Sends the first request to requestCab2 with both ends and their names, all read from the
     * preference files. The hash is the MD5 of token, pickup latitude, pickup longitude,
     * destination latitude, destination longitude, pickup name, destination name and a constant
     * suffix, in that order. On a success status it stores the rates and request id, fills the
     * price views, hides Done and Cancel and opens the fare form; any other status only dismisses
     * the loader.
     */
    public void callServiceRequestCab2() {
        getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
        String loc_lat = getSharedSelectFrom.getString("loc_x_from", "");
        String loc_long = getSharedSelectFrom.getString("loc_y_from", "");
        String dest_lat = getSharedSelectTo.getString("loc_x_to", "");
        String dest_long = getSharedSelectTo.getString("loc_y_to", "");
        String from_str = getSharedSelectFrom.getString("str_from", "");
        String dest_str = getSharedSelectTo.getString("str_to", "");
        //Request hash
        String baseHash = tokenDevice.toString() + loc_lat.toString() + loc_long.toString() + dest_lat.toString() + dest_long.toString() + from_str + dest_str + "YOUR_HASH_SALT";
        String encryptedHash = new MD5EHash().MD5(baseHash);
        loaderManager.showStartLoader(this);
        // Ion posts the values as form fields with a 15-second timeout and returns the body as a
        // string; it delivers the callback on the main thread by default, and the view updates
        // inside rely on that.
        Ion.with(getApplicationContext())
                .load(serverUrl + "/" + "requestCab2")
                .setTimeout(15000)
                .setBodyParameter("token", tokenDevice.toString())
                .setBodyParameter("loc_lat", loc_lat.toString())
                .setBodyParameter("loc_long", loc_long.toString())
                .setBodyParameter("dest_lat", dest_lat.toString())
                .setBodyParameter("dest_long", dest_long.toString())
                .setBodyParameter("from_str", from_str)
                .setBodyParameter("dest_str", dest_str)
                .setBodyParameter("hash", encryptedHash.toString()
                )
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onCompleted(Exception e, String result) {

                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                JSONObject obj = new JSONObject(result.toString());
                                // The prices array is read before the status check, so a response
                                // without it goes to the JSONException branch even when the status
                                // is not success.
                                JSONArray pricesArray = obj.getJSONArray("prices");
                                Log.i("requestCab2", obj.toString());
                                if (obj.getString("status").equals("success")) {
                                    cancelBtn.setVisibility(View.GONE);
                                    doneBtn.setVisibility(View.GONE);
                                    req_id = obj.getString("req_id");
                                    night_rate = obj.getString("night_rate");
                                    day_start = obj.getString("day_start");
                                    // Appending :00 turns a value such as 07:00 into 07:00:00,
                                    // which matches the HH:mm:ss pattern that isTimeBetweenTwoTime
                                    // parses.
                                    day_start = day_start + ":" + "00";
                                    day_end = obj.getString("day_end");
                                    day_end = day_end + ":" + "00";
                                    two_way_rate = obj.getString("two_way_rate");

                                    for (int i = 0; i < pricesArray.length(); i++) {
                                        Prices priceItem = new Prices();
                                        JSONObject pricesObj = pricesArray.getJSONObject(i);
                                        // Matching is exact and case-sensitive against Berline,
                                        // Van, VIP with a trailing space, and Airport; any other
                                        // car_type string leaves all four price views unchanged.
                                        if (pricesObj.getString("car_type").equals("Berline")) {
                                            priceBirlen.setText(pricesObj.getString("price"));
                                        }
                                        if (pricesObj.getString("car_type").equals("Van")) {
                                            priceVan.setText(pricesObj.getString("price"));
                                        }
                                        if (pricesObj.getString("car_type").equals("VIP ")) {
                                            priceVip.setText(pricesObj.getString("price"));
                                        }
                                        if (pricesObj.getString("car_type").equals("Airport")) {
                                            priceAirPort.setText(pricesObj.getString("price"));
                                        }

                                        prices.add(priceItem);

                                    }
                                    alterDialogToComfirm();
                                }
                            } catch (JSONException e1) {
                                loaderManager.dismissStartLoader();
                                e1.printStackTrace();
                            }
                        } else {
                            loaderManager.dismissStartLoader();
                            Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Reads the form, decides the pickup date and time, computes the fare and, once both date and
     * time are set, sends confirm2. On a success status it saves the trip locally, clears both
     * location files and restarts at Dashboard. Any other status is only shown in a toast, and the
     * form stays open.
     */
    public void callServiceComfire2() {
        nb_riders = riders.getSelectedItem().toString();
        switchState = twoAwaySwitch.isChecked();

        if (switchState) {

            stateAway = "1";

        } else {
            stateAway = "0";
        }


        // For now, the pattern yyyy-MM-dd kk:mm aaa is split on spaces: the first part becomes the
        // date and the second, for example 14:30, the time. kk counts hours from 1 to 24, so the
        // hour just after midnight is written as 24.
        if (nowDateTime.equals("now")) {
            Date date = new Date();
            String strDateFormat = "yyyy-MM-dd kk:mm aaa";
            SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
            String formattedDate = dateFormat.format(date);
            String[] dateAndTime = formattedDate.split("\\ ");
            dateTrip = dateAndTime[0];
            timeTrip = dateAndTime[1];
        } else if (nowDateTime.equals("dateTime")) {
            // In dateTime mode the texts are taken as shown, whether the user picked a value or
            // the view still holds its initial text.
            dateTrip = selectDate.getText().toString();
            timeTrip = selectTime.getText().toString();
        }

        try {
            // For example, time 14:30 becomes 14:30:00 and is tested against the server's day
            // window.
            String createTimeFormat = timeTrip + ":" + "00";
            isTimeInTimeWork = isTimeBetweenTwoTime(day_start, day_end, createTimeFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        //calculate price one way and in timeWork
        if (stateAway.equals("0") && isTimeInTimeWork) {
            if (car_type.equals("BER")) {
                calculatPrice = Double.valueOf(priceBirlen.getText().toString());

            } else if (car_type.equals("VAN")) {
                calculatPrice = Double.valueOf(priceVan.getText().toString());

            } else if (car_type.equals("VIP")) {
                calculatPrice = Double.valueOf(priceVip.getText().toString());

            } else if (car_type.equals("AIRPORT")) {
                calculatPrice = Double.valueOf(priceAirPort.getText().toString());
            }
        }
        //two way and in timeWork
        if (stateAway.equals("1") && isTimeInTimeWork) {
            if (car_type.equals("BER")) {
                calculatPrice = Double.valueOf(priceBirlen.getText().toString()) * Double.valueOf(two_way_rate);
            } else if (car_type.equals("VAN")) {
                calculatPrice = Double.valueOf(priceVan.getText().toString()) * Double.valueOf(two_way_rate);
            } else if (car_type.equals("VIP")) {
                calculatPrice = Double.valueOf(priceVip.getText().toString()) * Double.valueOf(two_way_rate);
            } else if (car_type.equals("AIRPORT")) {
                calculatPrice = Double.valueOf(priceAirPort.getText().toString()) * Double.valueOf(two_way_rate);
            }
        }
        //one way and night time
        if (stateAway.equals("0") && !isTimeInTimeWork) {
            if (car_type.equals("BER")) {
                calculatPrice = Double.valueOf(priceBirlen.getText().toString()) * Double.valueOf(night_rate);
            } else if (car_type.equals("VAN")) {
                calculatPrice = Double.valueOf(priceVan.getText().toString()) * Double.valueOf(night_rate);
            } else if (car_type.equals("VIP")) {
                calculatPrice = Double.valueOf(priceVip.getText().toString()) * Double.valueOf(night_rate);
            } else if (car_type.equals("AIRPORT")) {
                calculatPrice = Double.valueOf(priceAirPort.getText().toString()) * Double.valueOf(night_rate);
            }
        }
        // two way and night time
        if (stateAway.equals("1") && !isTimeInTimeWork) {
            if (car_type.equals("BER")) {
                calculatPrice = Double.valueOf(priceBirlen.getText().toString()) * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            } else if (car_type.equals("VAN")) {
                calculatPrice = Double.valueOf(priceVan.getText().toString()) * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            } else if (car_type.equals("VIP")) {
                calculatPrice = Double.valueOf(priceVip.getText().toString()) * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            } else if (car_type.equals("AIRPORT")) {
                calculatPrice = Double.valueOf(priceAirPort.getText().toString()) * Double.valueOf(two_way_rate) * Double.valueOf(night_rate);
            }
        }


        // The checks compare against the literal texts Date and Time, so a field counts as
        // unchosen only while its view still shows exactly that text; in now mode both values are
        // generated, so the request goes out.
        if (dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(this.getApplicationContext(), "Please select Date and Time....", Toast.LENGTH_SHORT).show();
        } else if (!dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(this.getApplicationContext(), "Please select Time....", Toast.LENGTH_SHORT).show();
        } else if (dateTrip.equals("Date") && !timeTrip.equals("Time")) {
            Toast.makeText(this.getApplicationContext(), "Please select Date....", Toast.LENGTH_SHORT).show();
        } else if (!dateTrip.equals("Date") && !timeTrip.equals("Time")) {
            //Send Request
            String mainHash = tokenDevice.toString()
                    + req_id.toString() //req_id
                    + nb_riders.toString()

                    + payment_method_type.toString()
                    + dateTrip.toString()
                    + timeTrip.toString()
                    + stateAway.toString()
                    + car_type.toString()
                    + calculatPrice
                    + "YOUR_HASH_SALT";
            // The digest covers token, req_id, rider count, payment code, date, time, the two-way
            // flag, car type, the fare in Java's double form and the constant suffix, in that
            // order; any change in order or formatting changes the hash.
            String encryptedHashMain = new MD5EHash().MD5(mainHash);
            getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
            getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
            // The stored LatLng strings use LatLng's own text form, not separate numbers, and
            // become the from and to of the local record.
            String fromDest = getSharedSelectFrom.getString("sourceTrip", "");
            String ToDest = getSharedSelectTo.getString("destTrip", "");
            // The record is kept in a field so that insertToDB can read it when the confirm2
            // callback succeeds.
            newRequestTaxi = new RequestTaxi();
            newRequestTaxi.setFrom(fromDest);
            newRequestTaxi.setTo(ToDest);
            newRequestTaxi.setTwo_way(stateAway.toString());
            newRequestTaxi.setPay_method(payment_method_select.toString());
            newRequestTaxi.setPickup_Date(dateTrip);
            newRequestTaxi.setPickup_time(timeTrip);
            newRequestTaxi.setPrice(String.valueOf(calculatPrice));
            newRequestTaxi.setNumberOfRiders(nb_riders.toString());
            newRequestTaxi.setCarType(car_type.toString());
            newRequestTaxi.setReqId(req_id.toString());

            loaderManager.showStartLoader(this);
            Ion.with(getApplicationContext())
                    .load(serverUrl + "/" + "confirm2")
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
                    .setBodyParameter("hash", encryptedHashMain.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (e == null) {
                                try {
                                    loaderManager.dismissStartLoader();
                                    JSONObject obj = new JSONObject(result.toString());
                                    Log.i("comfirm2", obj.toString());
                                    String statusStr = obj.getString("status");
                                    // Only the exact status success saves the trip and leaves the
                                    // screen; in both cases the status text is shown in a toast.
                                    if (statusStr.equals("success")) {

                                        Toast.makeText(getApplicationContext(), statusStr.toString(), Toast.LENGTH_LONG).show();
                                        // The local copy is written before the files are cleared
                                        // and the activity stack is replaced by Dashboard.
                                        insertToDB(newRequestTaxi);
                                       //clear saharedPrefrenc
                                        sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                                        sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
                                        sharedPreferencesFromDelet.edit().clear().commit();
                                        sharedPreferencesToDelet.edit().clear().commit();

                                        Intent intent = new Intent(RequestTrip.this.getApplicationContext(), Dashboard.class);
                                        finishAffinity();
                                        startActivity(intent);
                                        finish();


                                    } else {
                                        Toast.makeText(getApplicationContext(), statusStr.toString(), Toast.LENGTH_LONG).show();


                                    }
                                } catch (JSONException e1) {
                                    loaderManager.dismissStartLoader();
                                    e1.printStackTrace();
                                }
                            } else {

                                loaderManager.dismissStartLoader();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }
                        }

                    });

        }

    }

    /**
     * Payment spinner, found in alertLayoutComfirm2 during onCreate.
     */
    private Spinner spinnerPayment;


    /**
     * Returns whether currentTime lies in the window from initialTime, inclusive, to finalTime,
     * exclusive, all given as HH:mm:ss and parsed onto one base day. The wrap test compares the
     * strings, which orders zero-padded times correctly. For 22:00:00 to 06:00:00, 23:30:00 gives
     * true, 05:00:00 is shifted a day and gives true, and 12:00:00 gives false. For 07:00:00 to
     * 19:00:00, 19:00:00 gives false because the end is exclusive. Malformed text throws
     * ParseException.
     */
    public static boolean isTimeBetweenTwoTime(String initialTime, String finalTime,
                                               String currentTime) throws ParseException {
        Date time1 = new SimpleDateFormat("HH:mm:ss").parse(initialTime);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(time1);

        Date time3 = new SimpleDateFormat("HH:mm:ss").parse(currentTime);
        Calendar calendar3 = Calendar.getInstance();
        calendar3.setTime(time3);


        Date time2 = new SimpleDateFormat("HH:mm:ss").parse(finalTime);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(time2);

        // the working period crosses midnight
        if (finalTime.compareTo(initialTime) < 0) {

            // Moving the end a day forward makes the window continuous. A current time before the
            // start belongs to the early-morning part of the window, so it is moved forward a day
            // as well.
            calendar2.add(Calendar.DATE, 1);
            if (currentTime.compareTo(initialTime) < 0)
                calendar3.add(Calendar.DATE, 1);
        }

        java.util.Date actualTime = calendar3.getTime();
        // After-or-equal makes the start inclusive, and before makes the end exclusive.
        if ((actualTime.after(calendar1.getTime()) ||
                actualTime.compareTo(calendar1.getTime()) == 0) &&
                actualTime.before(calendar2.getTime())) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * Writes the last confirmed trip to the local database. The two-way flag becomes One way for 0
     * and Two way for anything else, the stored strings go in with three trailing nulls, and the
     * connection is opened and closed around the insert.
     */
    public void insertToDB(RequestTaxi requestTaxi) {
        new RequestTaxi();
        RequestTaxi newRequestTaxi = this.newRequestTaxi;
        dbManager.open();
        String from = newRequestTaxi.getFrom().toString();
        String dest = newRequestTaxi.getTo().toString();
        String typeWay;
        if (newRequestTaxi.getTwo_way().equals("0")) {
            typeWay = "One way";
        } else {
            typeWay = "Two way";
        }
        String payMethod = newRequestTaxi.getPay_method();
        String date = newRequestTaxi.getPickup_Date().toString();
        String time = newRequestTaxi.getPickup_time().toString();
        String price = newRequestTaxi.getPrice().toString();
        String riders = newRequestTaxi.getNumberOfRiders().toString();
        String carType = newRequestTaxi.getCarType().toString();
        String reqId = newRequestTaxi.getReqId().toString();
        dbManager.insert(from, dest, typeWay, payMethod, date, time, price, riders, carType, reqId, null, null, null);
        Toast.makeText(this.getApplicationContext(), "Insert............", Toast.LENGTH_SHORT).show();
        dbManager.close();
    }
}
