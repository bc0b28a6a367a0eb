/*
 * Runs the screen where a rider picks a pickup and a destination on a Google map, gets priced
 * vehicle options from the server and confirms a trip. Progress is driven by current_step, which
 * goes SELECTING_FROM, then SELECTING_TO, then SELECTING_PRICE, and updateMapMarkers redraws the
 * map to match whichever step is active. Chosen points pass through the "selectFrom" and
 * "selectTo" SharedPreferences files, which callServiceGetPrices and updateUIAfterGettingPrice
 * read back, so a location must be stored there before prices are requested. The /requestCab2
 * reply fills prices and the rate fields that calculatePrices applies. Then /confirm2 submits the
 * choice made on the bottom sheet, and the trip is saved through DBManager.
 */
package com.quatatra.grabcab.view;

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
import com.quatatra.grabcab.Utils.HelperPaymentAccounts;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.quatatra.grabcab.Utils.UpdateMapAfterUserInterection;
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

/**
 * Receives the map through onMapReady and, as an UpdateMapAfterUserInterection, is told when the
 * user moves the map so the camera center can become the pickup or destination.
 */
public class RequestTripNew extends AppCompatActivity implements OnMapReadyCallback, UpdateMapAfterUserInterection {
    private DBManager dbManager;
    private DBMangerPlace dbMangerPlace;
    LoaderManager loaderManager;
    /**
     * Holds the origin and destination pair last passed to drawPath; drawPath checks its size to
     * decide whether to clear the map before storing a new pair.
     */
    ArrayList<LatLng> markerPoints;
    private ImageView berlin, van, vip, airport;
    private TextView priceBirlen, priceVan, priceVip, priceAirPort, selectDate, selectTime;
    private RadioButton nowRadio, dateTimeRadio;
    private Switch twoAwaySwitch;
    private Button submit, canclRequest;

    /**
     * Language code read from the "language" preferences in onCreate; "en" picks the back arrow
     * drawable for the toolbar, any other value picks the forward arrow.
     */
    private String lan = "en";
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentSource, placeAutocompleteFragmentDest;
    /**
     * current is the GPS fix from onMapReady and is null when the tracker cannot get a location;
     * sourceTrip and destTrip are the chosen pickup and destination and stay null until set by a
     * search, a map move, a favorite or the GPS fallback.
     */
    LatLng current, sourceTrip, destTrip;
    /**
     * Boxed latitude (x) and longitude (y) of the user, pickup and destination;
     * selectToFromAndClickDone calls toString on the pickup or destination pair, so each pair must
     * be set together with sourceTrip or destTrip.
     */
    Double loc_x_user, loc_y_user, loc_x_from, loc_y_from, loc_x_to, loc_y_to;
    /**
     * Values of current_step; the active constant selects which markers updateMapMarkers draws and
     * what the done and cancel buttons do.
     */
    private final int SELECTING_FROM = 1;
    private final int SELECTING_TO = 2;
    private final int SELECTING_PRICE = 3;
    private int current_step;
    String serverUrl;
    String tokenDevice, strFrom = "", strTo = "";
    /**
     * Code of the highlighted vehicle, one of BER, VAN, VIP or AIRPORT; callServiceConfirm uses it
     * to choose which price label to read.
     */
    private String car_type = "BER";
    Button doneBtn, cancelBtn, doneBtnToCallService, cancelBtnCallService;
    ImageView selectFavoruitPlaceRequestTaxi_source, selectFavoruitPlaceRequestTaxi_dest;
    View alertLayoutComfirmToCallService, alertLayoutComfirm2;
    private GPSTracker gps;
    private ArrayList<FavoritePlace> favoritePlaceArrayList;
    private FavoritePlace favoritePlaceSource, favoritePlaceDest;

    BottomSheetMenuDialog bottomSheetMenuDialogComfirm, bottomSheetMenuDialogComfirmToCallService;
    /**
     * HH:mm pickup time, rewritten by calculatePrices and callServiceConfirm from either the clock
     * or the time label.
     */
    private String timeTrip;
    private String dateTrip;
    /**
     * Price sent to /confirm2, parsed back from the selected vehicle's label, so it already
     * contains any round-trip and night rate applied by calculatePrices.
     */
    private double calculatPrice;
    SharedPreferences sharedPreferencesFromDelet, sharedPreferencesToDelet, getSharedSelectFrom, getSharedSelectTo, sharedSelectFrom, sharedSelectTo;
    /**
     * Trip built in callServiceConfirm before /confirm2 is called and written to the database by
     * insertToDB after a successful reply.
     */
    private RequestTaxi newRequestTaxi;

    private Spinner spinnerPayment;
    /**
     * Spinner choice, possibly the blank Payment appended last; turned into text by
     * HelperPaymentAccounts.payment2Str when confirming.
     */
    private com.quatatra.grabcab.Utils.Payment payment_method_selected = null;
    /**
     * nowDateTime is true while the "now" radio is checked, so times come from the clock rather
     * than the date and time labels; switchState caches the round-trip switch.
     */
    private boolean nowDateTime = true, switchState;

    /**
     * Sent as two_way: "1" when the round-trip switch is on, "0" otherwise; insertToDB maps "0" to
     * "One way" and anything else to "Two way".
     */
    private String stateAway = "0";
    private String nb_riders = "1";

    /**
     * Multiplier for round trips, replaced by two_way_rate from /requestCab2 when that parses as a
     * number; otherwise the earlier value stays.
     */
    private double roundTripRate = 1.00;

    /**
     * Request id returned by /requestCab2, echoed to /confirm2 and stored with the saved trip.
     */
    String req_id = "";
    /**
     * Multiplier used when the pickup time falls outside day_start to day_end; stays 0.0 until
     * /requestCab2 answers.
     */
    private double night_rate = 0.0;
    /**
     * Daytime window bounds as HH:mm:ss, built from the server's HH:mm by appending ":00"; while
     * they are empty, isTimeBetweenTwoTime throws ParseException, which the callers catch, so no
     * night rate is applied.
     */
    String day_start = "";
    String day_end = "";

    /**
     * Base fare per car type from the latest /requestCab2 reply; cleared and refilled on each
     * successful reply.
     */
    List<Prices> prices = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity in the static AppSettings.currentActivity field each time it
        // comes to the foreground.
        AppSettings.currentActivity = this;

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get lan and change language
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        ChangeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_request_trip_new);
        Toolbar toolbar = findViewById(R.id.request_trip_toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(Html.fromHtml("<small>" + getString(R.string.RequestTripTitle) + "</small>"));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        // Every visit starts at pickup selection.
        current_step = SELECTING_FROM;

        // These two files carry the chosen pickup and destination between steps;
        // callServiceGetPrices, updateUIAfterGettingPrice and callServiceConfirm read them back
        // instead of the fields.
        sharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        sharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        // Both sheet layouts are inflated once without a parent so their views can be looked up
        // here and reused each time a bottom sheet shows them.
        alertLayoutComfirmToCallService = layoutInflaterAndroid.inflate(R.layout.comfirm_cancel_dialog, null);
        alertLayoutComfirm2 = layoutInflaterAndroid.inflate(R.layout.layout_comfirm2, null);
        markerPoints = new ArrayList<>();
        serverUrl = getResources().getString(R.string.server_url);
        MyToken myToken = new MyToken(this);
        // The device token goes into every server request and into both hashes.
        tokenDevice = myToken.getToken();
        dbManager = new DBManager(getApplicationContext());


        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.requestTripMap);
        // mMap stays null until onMapReady runs, so the place listeners and buttons below that
        // touch the map rely on the map being ready first.
        mapFragment.getMapAsync(this);
        placeAutocompleteFragmentSource = (SupportPlaceAutocompleteFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi);
        setSearchTextShape(placeAutocompleteFragmentSource, getString(R.string.select_from));
        placeAutocompleteFragmentDest = (SupportPlaceAutocompleteFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_clear_fragment_request_taxi_dest);
        setSearchTextShape(placeAutocompleteFragmentDest, getString(R.string.select_to));
        // A picked pickup place clears the markers, becomes sourceTrip and strFrom, and the camera
        // moves to it; current_step does not change until done is pressed.
        placeAutocompleteFragmentSource.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                updateMapMarkers();
                loc_x_from = place.getLatLng().latitude;
                loc_y_from = place.getLatLng().longitude;
                sourceTrip = new LatLng(loc_x_from, loc_y_from);
                strFrom = (String) place.getName();
                mMap.moveCamera(CameraUpdateFactory.newLatLng(sourceTrip));
                MarkerOptions markerOption = new MarkerOptions().position(sourceTrip).title("Pickup Location: " + strFrom);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
                mMap.addMarker(markerOption);
            }

            @Override
            public void onError(Status status) {

            }
        });
        // Works like the pickup listener but fills destTrip, strTo and the destination
        // coordinates.
        placeAutocompleteFragmentDest.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                updateMapMarkers();
                loc_x_to = place.getLatLng().latitude;
                loc_y_to = place.getLatLng().longitude;
                destTrip = new LatLng(loc_x_to, loc_y_to);
                strTo = (String) place.getName();
                mMap.moveCamera(CameraUpdateFactory.newLatLng(destTrip));
                MarkerOptions markerOption = new MarkerOptions().position(destTrip).title("Destination: " + strTo);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
                mMap.addMarker(markerOption);
            }

            @Override
            public void onError(Status status) {

            }

        });
        // Only the pickup search is visible at first; the destination search is shown once the
        // pickup is confirmed.
        FragmentTransaction transactionFrom = getSupportFragmentManager().beginTransaction();
        transactionFrom.hide(placeAutocompleteFragmentDest);
        transactionFrom.commit();
        doneBtn = findViewById(R.id.doneBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
        doneBtnToCallService = alertLayoutComfirmToCallService.findViewById(R.id.doneBtnToCallService);
        cancelBtnCallService = alertLayoutComfirmToCallService.findViewById(R.id.cancelBtnCallService);
        //comfirm2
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

        // Toggling round trip reprices all four vehicle labels at once.
        twoAwaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                calculatePrices();
            }
        });

        submit = alertLayoutComfirm2.findViewById(R.id.submit);
        canclRequest = alertLayoutComfirm2.findViewById(R.id.canclRequest);
        selectFavoruitPlaceRequestTaxi_source = findViewById(R.id.selectFavoruitPlaceRequestTaxi_source);
        selectFavoruitPlaceRequestTaxi_dest = findViewById(R.id.selectFavoruitPlaceRequestTaxi_dest);

        favoritePlaceArrayList = new ArrayList<>();
        dbMangerPlace = new DBMangerPlace(getApplicationContext());
        // The loaded favorites replace the empty list created just above.
        favoritePlaceArrayList = dbMangerPlace.selectAllFavoritePlace();

        // Both favorite buttons open FavoritePlaceActivity with extras naming the side being
        // chosen; the chosen place arrives in this activity's intent and is read in onMapReady.
        selectFavoruitPlaceRequestTaxi_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToFavoritePlace = new Intent(getApplicationContext(), FavoritePlaceActivity.class);
                goToFavoritePlace.putExtra("nameActivity", "RequestTripSource");
                goToFavoritePlace.putExtra("source", "source");
                startActivity(goToFavoritePlace);
            }

        });
        selectFavoruitPlaceRequestTaxi_dest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToFavoritePlace = new Intent(getApplicationContext(), FavoritePlaceActivity.class);
                goToFavoritePlace.putExtra("nameActivity", "RequestTripDest");
                goToFavoritePlace.putExtra("dest", "dest");
                startActivity(goToFavoritePlace);
            }
        });

        // Spinner entries are the saved payment methods, then corporate accounts, then one blank
        // Payment at the end.
        List<com.quatatra.grabcab.Utils.Payment> payments = new DBManagerPayment(getApplicationContext()).selectAllPaymentMethod();
        payments.addAll(new HelperPaymentAccounts(this).getCorporateAccounts());
        payments.add(new com.quatatra.grabcab.Utils.Payment()); // blank default payment
        ArrayAdapter<com.quatatra.grabcab.Utils.Payment> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, payments);

        spinnerPayment.setAdapter(dataAdapter);
        // The selected entry is kept as an object; it becomes null only when the spinner reports
        // nothing selected.
        spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                payment_method_selected = (com.quatatra.grabcab.Utils.Payment) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                payment_method_selected = null;
            }
        });

        // Starts in "now" mode with the date and time labels disabled.
        nowRadio.setChecked(true);

        selectDate.setEnabled(false);
        selectTime.setEnabled(false);

        // Switching to now resets the labels to the "Date" and "Time" placeholders that
        // callServiceConfirm checks for, and reprices using the current clock time.
        nowRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dateTimeRadio.setChecked(false);
                    selectDate.setEnabled(false);
                    selectTime.setEnabled(false);
                    selectDate.setText("Date");
                    selectTime.setText("Time");
                    nowDateTime = true;
                    calculatePrices();
                }
            }
        });

        // Switching to scheduled fills in today's date and a time ten minutes ahead, enables both
        // labels, and reprices for that time.
        dateTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nowRadio.setChecked(false);
                    selectDate.setEnabled(true);
                    selectTime.setEnabled(true);
                    Date calenderDate = Calendar.getInstance().getTime();
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                    String strDate = sdfDate.format(calenderDate);
                    selectDate.setText(strDate);

                    // 1000 * 60 * 10 is 600000 ms, so at 14:55 the time label reads 15:05.
                    long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
                    Date currentDate = new Date(currentTimeStamp + 1000 * 60 * 10);
                    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                    String strTime = sdfTime.format(currentDate);
                    selectTime.setText(strTime);
                    nowDateTime = false;
                    calculatePrices();
                }
            }
        });

        // Each label opens its picker through setDateTrip or setTimeTrip, and those methods also
        // replace this listener.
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

        // set berline icons
        berlin.setImageResource(R.drawable.ic_berlin_red);
        // Berline is highlighted and selected by default, matching the initial value of car_type.
        car_type = "BER";

        // Each vehicle listener gives its own icon the red drawable, resets the other three icons
        // and sets car_type; none of them reprices, since the labels already show every vehicle's
        // price.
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
                                   }

        );

        // Done confirms the current step: at SELECTING_FROM it stores the pickup and moves to
        // SELECTING_TO, at SELECTING_TO it stores the destination and requests prices.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (current_step == SELECTING_FROM) {
                    if (sourceTrip == null && current == null) {
                        // no GPS fix to fall back on: ask the user to pick a location
                        selectToFromAndClickDone(sourceTrip, "selectFrom");
                        // Passing the null sourceTrip makes selectToFromAndClickDone show its
                        // prompt, and returning keeps current_step at pickup selection.
                        return;
                    }
                    // With no picked place, the GPS fix becomes the pickup and its geocoded
                    // feature name becomes strFrom.
                    if (sourceTrip == null) {
                        loc_x_from = current.latitude;
                        loc_y_from = current.longitude;
                        sourceTrip = new LatLng(loc_x_from, loc_y_from);
                        strFrom = getAddress(sourceTrip);

                    }
                    // The pickup is written to preferences and the destination search is shown
                    // before the step advances, so updateMapMarkers then draws the pickup with the
                    // start icon; the marker added after it is titled My Position.
                    selectToFromAndClickDone(sourceTrip, "selectFrom");
                    current_step = SELECTING_TO;
                    updateMapMarkers();
                    MarkerOptions markerOption = new MarkerOptions().position(sourceTrip).title("My Position");
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
                    mMap.addMarker(markerOption);
                } else if (current_step == SELECTING_TO) {
                    // A null destTrip only shows the prompt and leaves the step unchanged;
                    // otherwise the destination is stored and prices are requested.
                    selectToFromAndClickDone(destTrip, "selectTo");
                }
            }
        });
        // Cancel first clears both stored locations and restores the pickup search; at pickup
        // selection it leaves for the dashboard, while later steps fall back to pickup selection.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelToFromLocation();
                if (current_step == SELECTING_FROM) {
                    Intent goToHome = new Intent(getApplicationContext(), Dashboard.class);
                    // finishAffinity closes this task's activities before the dashboard starts.
                    finishAffinity();
                    startActivity(goToHome);
                    if (bottomSheetMenuDialogComfirm.isShowing()) {
                        bottomSheetMenuDialogComfirm.dismiss();
                    }
                    finish();
                } else {
                    // Only the step changes here; sourceTrip and destTrip keep their values.
                    current_step = SELECTING_FROM;
                    updateMapMarkers();
                }
            }
        });
        // Buttons of the call-service sheet: done requests prices again, and cancel resets to
        // pickup selection.
        doneBtnToCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceGetPrices();
            }
        });

        cancelBtnCallService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelToFromLocation();
                current_step = SELECTING_FROM;
                updateMapMarkers();
            }
        });

        // Submit only calls callServiceConfirm, which does all the validation.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callServiceConfirm();
            }
        });

        // Cancelling from the price sheet resets to pickup selection, restores the done and cancel
        // buttons that updateUIAfterGettingPrice hid, then hides the sheet.
        canclRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelToFromLocation();
                current_step = SELECTING_FROM;
                updateMapMarkers();
                cancelBtn.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.VISIBLE);
                bottomSheetMenuDialogComfirm.hide();
            }
        });
        // The confirm sheet is built last in onCreate; the cancel and submit paths that check or
        // hide it run only after the user acts, by which point it exists.
        bottomSheetMenuDialogComfirm = new BottomSheetMenuDialog(this);
        bottomSheetMenuDialogComfirm.setContentView(alertLayoutComfirm2);
    }

    /**
     * Recomputes the four vehicle labels as base price times rate. The rate starts at 1, is
     * multiplied by roundTripRate if the switch is on, and by night_rate if the pickup time is
     * outside the day window. For example, base 20000 with roundTripRate 1.5 and night_rate 1.2
     * gives 20000 × 1.5 × 1.2 = 36000, shown as "36000". While prices is empty, no label changes.
     */
    public void calculatePrices() {
        switchState = twoAwaySwitch.isChecked();
        double rate = 1;
        if (switchState == true) {
            rate = rate * roundTripRate;
        }
        // In now mode the clock time is used; in scheduled mode the label text, which is HH:mm
        // once set.
        if (nowDateTime == true) {
            Date calenderTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
            timeTrip = sdfTime.format(calenderTime);
        } else {
            timeTrip = selectTime.getText().toString();
        }
        try {
            // Appending ":00" makes the HH:mm time match the HH:mm:ss form of day_start and
            // day_end, e.g. "23:10" becomes "23:10:00".
            if (!isTimeBetweenTwoTime(day_start, day_end, timeTrip + ":00")) {
                rate = rate * night_rate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < prices.size(); i++) {
            Prices p = prices.get(i);
            // %.0f rounds to a whole number, e.g. 36000.4 shows as "36000"; labels are matched
            // against the server names Berline, Van, VIP and Airport, and an entry with any other
            // name updates no label.
            String priceStr = String.format("%.0f", p.getPrice() * rate);
            if (p.getCar_type().equals("Berline"))
                priceBirlen.setText(priceStr);
            if (p.getCar_type().equals("Van"))
                priceVan.setText(priceStr);
            if (p.getCar_type().equals("VIP"))
                priceVip.setText(priceStr);
            if (p.getCar_type().equals("Airport"))
                priceAirPort.setText(priceStr);
        }
    }

    /**
     * Called after the user moves the map: the floating marker is hidden and a fixed marker is
     * placed at the camera center, which becomes the pickup or destination for the current step.
     */
    @Override
    public void onUpdateMapAfterUserInterection() {
        updateMapMarkers();
        FloatingActionButton fab = findViewById(R.id.floatingMarker);
        fab.hide();
        LatLng middleLocation = mMap.getCameraPosition().target;
        // At SELECTING_PRICE the title is Pickup location, but neither location is changed below.
        String markerMessage = current_step == SELECTING_TO ? "Destination" : "Pickup location";
        MarkerOptions markerOption = new MarkerOptions().position(middleLocation).title(markerMessage);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_map_marker));
        mMap.addMarker(markerOption);
        if (current_step == SELECTING_FROM) {
            loc_x_from = middleLocation.latitude;
            loc_y_from = middleLocation.longitude;
            sourceTrip = new LatLng(loc_x_from, loc_y_from);
            // strFrom and strTo come from reverse geocoding, so they are empty when the geocoder
            // finds nothing or fails.
            strFrom = getAddress(sourceTrip);
        } else if (current_step == SELECTING_TO) {
            loc_x_to = middleLocation.latitude;
            loc_y_to = middleLocation.longitude;
            destTrip = new LatLng(loc_x_to, loc_y_to);
            strTo = getAddress(destTrip);
        }
    }

    /**
     * Shows the floating center marker that onUpdateMapAfterUserInterection hides again.
     */
    @Override
    public void showFloatingMarker() {
        FloatingActionButton fab = findViewById(R.id.floatingMarker);
        fab.show();
    }

    /**
     * Clears every marker and polyline, then redraws only what the current step has fixed: nothing
     * at pickup selection, the pickup at SELECTING_TO, and pickup plus destination at
     * SELECTING_PRICE. The cancel label also switches between Back and Cancel. Callers add their
     * own markers after calling it.
     */
    @Override
    public void updateMapMarkers() {
        mMap.clear();
        switch (current_step) {
            case (SELECTING_FROM): {
                cancelBtn.setText("Back");
                break;
            }
            case (SELECTING_TO): {
                cancelBtn.setText("Cancel");
                // Needs sourceTrip set, which the done button ensures before the step becomes
                // SELECTING_TO.
                MarkerOptions markerOption = new MarkerOptions().position(sourceTrip).title("Pickup Location: " + strFrom);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_35));
                mMap.addMarker(markerOption);
                break;
            }
            case (SELECTING_PRICE): {
                cancelBtn.setText("Cancel");
                // The start and finish icons mark pickup and destination on the price step.
                MarkerOptions markerOption = new MarkerOptions().position(sourceTrip).title("Pickup Location: " + strFrom);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_35));
                mMap.addMarker(markerOption);
                markerOption = new MarkerOptions().position(destTrip).title("Destination: " + strTo);
                markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.finish_35));
                mMap.addMarker(markerOption);

                break;
            }
        }

    }

    /**
     * Styles an autocomplete fragment: a shaped background, smaller gray-toned text and hint, the
     * given hint text, and a search limited by a country filter.
     */
    public void setSearchTextShape(SupportPlaceAutocompleteFragment autocompleteFragment, String hint) {
        // Predictions are restricted to country code LB.
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setCountry("LB")
                .build();
        View v = autocompleteFragment.getView();
        v.setBackgroundColor(Color.WHITE);
        autocompleteFragment.setHint(hint);
        autocompleteFragment.setFilter(autocompleteFilter);
        EditText autocompleteEditText = autocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        autocompleteEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        autocompleteEditText.setTextColor(Color.parseColor("#ff252525"));
        autocompleteEditText.setHintTextColor(Color.parseColor("#ff858585"));
        // The first child of the fragment's root LinearLayout is taken as the search icon and
        // replaced with the my-location drawable.
        ImageView searchIcon = (ImageView) ((LinearLayout) autocompleteFragment.getView()).getChildAt(0);
        Drawable myLocation = getResources().getDrawable(R.drawable.ic_my_location);
        searchIcon.setImageDrawable(myLocation);
        autocompleteFragment.getView().setBackgroundResource(R.drawable.fragment_shap);
    }

    /**
     * Back also wipes both stored locations, so a new visit starts with empty selectFrom and
     * selectTo files.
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
     * Runs once the map exists: draws markers for the current step, centers on the GPS fix if
     * there is one, moves the location button, sets zoom limits, then applies any favorite place
     * passed in the intent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        updateMapMarkers();
        // Without a fix, current stays null and the done button can then proceed only after a
        // pickup is picked.
        gps = new GPSTracker(this);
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
        // animateCamera keeps the target set by moveCamera and only changes the zoom to 15.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        // Called after mMap is assigned because enableMyLocationIfPermitted skips enabling the
        // layer while mMap is null.
        enableMyLocationIfPermitted();

        // Reposition the map's my-location button
        int locationButton = Integer.parseInt("2");
        //locationButton: The id number of the button
        View mapView = findViewById(Integer.parseInt("1"));
        View btnMyLocation = ((View) mapView.getParent()).findViewById(locationButton);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnMyLocation.getLayoutParams();
        // Passing 0 as the anchor removes the rule, so ALIGN_PARENT_TOP is cleared and then set
        // again with TRUE, followed by a fixed top margin.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.setMargins(0, Integer.parseInt("1400"), 0, 0);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setMinZoomPreference(5);

        // Either extra is null unless FavoritePlaceActivity started this activity with a chosen
        // place; the coordinates arrive as strings and are parsed below.
        favoritePlaceSource = getIntent().getParcelableExtra("showInformationPlaceSource");
        favoritePlaceDest = getIntent().getParcelableExtra("showInformationPlaceDest");

        // A favorite destination switches to the destination search and writes the same keys to
        // selectTo that selectToFromAndClickDone writes, so a later price request can read them.
        if (favoritePlaceDest != null) {
            updateMapMarkers();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(placeAutocompleteFragmentSource);
            transaction.show(placeAutocompleteFragmentDest);
            transaction.commit();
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
        // A favorite pickup becomes sourceTrip and is written to selectFrom; it is applied after
        // the destination, so when both are present the camera ends on the pickup.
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
     * Requests fine location under LOCATION_PERMISSION_REQUEST_CODE when it is not granted;
     * otherwise turns on the map's my-location layer once mMap exists.
     */
    private void enableMyLocationIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }


    /**
     * Downloads the directions response off the main thread and hands the text to ParserTask; a
     * failed download yields an empty string, which ParserTask cannot parse and turns into a null
     * route list.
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
     * Parses the directions JSON with DirectionsJSONParser into routes, each a list of points held
     * as lat and lng string maps, then draws them on the main thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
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
            // points is created once outside the loop, so it gathers the points of every route;
            // each route pass sets width 5 and red.
            ArrayList<LatLng> points = new ArrayList<>();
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
            // The polyline is added even when result is null, which gives an empty line.
            mMap.addPolyline(lineOptions);
        }
    }


    /**
     * Builds the request from the directions_url resource plus "json?" and the query; origin (1.5,
     * 2.5) and destination (3.0, 4.0) give
     * "...json?origin=1.5,2.5&destination=3.0,4.0&sensor=false".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        return getString(R.string.directions_url) + output + "?" + parameters;
    }

    /**
     * Reads the whole response body, joining lines without separators; read errors are logged and
     * an empty string is returned, while a failure closing the stream propagates as IOException.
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
            BufferedReader brd = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = brd.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            brd.close();
        } catch (Exception e) {
            Log.i("Error downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }


    /**
     * Reverse-geocodes to the feature name of the first address; returns "" when there is no
     * match, when the name is null, or when the lookup throws IOException, in which case the
     * message is also toasted.
     */
    public String getAddress(LatLng currentAddressLatLang) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());
        String addresss = "";
        try {
            addresses = geocoder.getFromLocation(currentAddressLatLang.latitude, currentAddressLatLang.longitude, 1);
            if (addresses.size() > 0) {
                Address fetchedAddress = addresses.get(0);
                addresss = addresses.get(0).getFeatureName();
                Log.v("IGA", "Address" + addresss);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return addresss == null ? "" : addresss;
    }


    /**
     * Marks origin and destination with the red location icon and starts DownloadTask for the
     * route; the polyline appears later, when ParserTask finishes.
     */
    public void drawPath(double s_loc_x, double s_loc_y, double d_loc_x, double d_loc_y) {
        LatLng origin = new LatLng(s_loc_x, s_loc_y);
        LatLng dest = new LatLng(d_loc_x, d_loc_y);
        mMap.addMarker(new MarkerOptions()
                .position(origin)
                .icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));
        mMap.addMarker(new MarkerOptions()
                .position(dest)
                .icon(bitmapDescriptorFromVectorDestination(getApplicationContext(), R.drawable.ic_my_location_red)));
        if (markerPoints.size() > 1) {
            markerPoints.clear();
            mMap.clear();
        }
        // Adding new item to the ArrayList
        markerPoints.add(origin);
        markerPoints.add(dest);
        MarkerOptions options = new MarkerOptions();
        options.position(origin);
        String url = getDirectionsUrl(origin, dest);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url);
    }

    /**
     * Draws the red location drawable as background and the given drawable over it into a bitmap
     * sized to the background; drawPath passes the same resource, so both layers are the same
     * icon.
     */
    private BitmapDescriptor bitmapDescriptorFromVectorDestination(Context context, @DrawableRes int vectorDrawableResourceId) {
        Drawable background = ContextCompat.getDrawable(context, R.drawable.ic_my_location_red);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Validates and stores the chosen point: null shows a prompt, "selectFrom" saves the pickup
     * and swaps to the destination search, "selectTo" saves the destination and requests prices.
     * The stored coordinates come from the loc_x and loc_y fields, not from selectedLocation, so
     * those fields must match it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void selectToFromAndClickDone(LatLng selectedLocation, String selected_from_or_to) {
        // SELECTING FROM
        if (selectedLocation == null) {
            Toast.makeText(getApplicationContext(), "Please select location", Toast.LENGTH_SHORT).show();
        } else if (selectedLocation != null && selected_from_or_to.equals("selectFrom")) {
            SharedPreferences.Editor editor = sharedSelectFrom.edit();
            editor.putString("loc_x_from", loc_x_from.toString());
            editor.putString("loc_y_from", loc_y_from.toString());
            editor.putString("str_from", strFrom);
            editor.putString("sourceTrip", sourceTrip.toString());
            editor.commit();
            // Swapping the searches here is what lets the user type the destination next.
            FragmentTransaction transactionFrom = getSupportFragmentManager().beginTransaction();
            transactionFrom.hide(placeAutocompleteFragmentSource);
            transactionFrom.show(placeAutocompleteFragmentDest);
            transactionFrom.commit();
        }

        // SELECTING TO
        else if (selectedLocation != null && selected_from_or_to.equals("selectTo")) {
            SharedPreferences.Editor editor = sharedSelectTo.edit();
            editor.putString("loc_x_to", loc_x_to.toString());
            editor.putString("loc_y_to", loc_y_to.toString());
            editor.putString("destTrip", destTrip.toString());
            editor.putString("str_to", strTo);
            editor.commit();
            // Prices are requested only after the commit, because callServiceGetPrices reads the
            // coordinates back from the preferences.
            callServiceGetPrices();
        }
    }

    /**
     * Wipes both stored locations and shows the pickup search again; fields such as sourceTrip
     * keep their values.
     */
    public void cancelToFromLocation() {
        sharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        sharedSelectFrom.edit().clear().commit();
        sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
        sharedPreferencesToDelet.edit().clear().commit();
        FragmentTransaction transactionFrom = getSupportFragmentManager().beginTransaction();
        transactionFrom.show(placeAutocompleteFragmentSource);
        transactionFrom.hide(placeAutocompleteFragmentDest);
        transactionFrom.commit();
    }

    /**
     * Builds a new non-cancelable sheet around the call-service layout each time it is called.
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
     * Shows the existing price sheet as non-cancelable, so it closes only through its own buttons
     * or through code.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void alterDialogToComfirm() {
        bottomSheetMenuDialogComfirm.create();
        bottomSheetMenuDialogComfirm.setCancelable(false);
        bottomSheetMenuDialogComfirm.show();
    }

    /**
     * Replaces the date label's listener with one that opens a date picker starting at today, then
     * fires it at once; from then on each tap opens the picker directly.
     */
    public void setDateTrip() {
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH);
                int dd = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(RequestTripNew.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar myCalendar = Calendar.getInstance();
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, month);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        String myFormat = "yyyy-MM-dd";
                        // A fixed locale keeps the yyyy-MM-dd output independent of the app
                        // language.
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.FRANCE);
                        selectDate.setText(sdf.format(myCalendar.getTime()));

                    }
                }, yy, mm, dd);
                datePicker.show();
            }
        });
        selectDate.callOnClick();
    }

    /**
     * Same pattern for the time label: the listener is replaced and fired, the picker starts at
     * the current time, and its result reprices the labels.
     */
    public void setTimeTrip() {
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(RequestTripNew.this, R.style.datepicker, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // selectedHour is 0 to 23 even though the dialog shows 12-hour time, so 3
                        // PM is stored as "15:00", the HH:mm form calculatePrices expects.
                        selectTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        calculatePrices();
                    }
                }, hour, minute, false);
                mTimePicker.setTitle(R.string.select_time);
                mTimePicker.show();

            }
        });
        selectTime.callOnClick();
    }

    /**
     * Hides both searches, draws the route between the stored pickup and destination, and hides
     * done and cancel for the price step. Double.parseDouble on the "" default of a missing key
     * throws NumberFormatException, so both locations must be stored first.
     */
    public void updateUIAfterGettingPrice() {
        FragmentTransaction transactionFrom = getSupportFragmentManager().beginTransaction();
        transactionFrom.hide(placeAutocompleteFragmentSource);
        transactionFrom.hide(placeAutocompleteFragmentDest);
        transactionFrom.commit();
        getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        double x_loc_from = Double.parseDouble(getSharedSelectFrom.getString("loc_x_from", ""));
        double y_loc_from = Double.parseDouble(getSharedSelectFrom.getString("loc_y_from", ""));
        getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
        double x_loc_to = Double.parseDouble(getSharedSelectTo.getString("loc_x_to", ""));
        double y_loc_to = Double.parseDouble(getSharedSelectTo.getString("loc_y_to", ""));
        drawPath(x_loc_from, y_loc_from, x_loc_to, y_loc_to);
        cancelBtn.setVisibility(View.GONE);
        doneBtn.setVisibility(View.GONE);
    }

    /**
     * Posts the stored pickup and destination to /requestCab2 with a 15 s timeout. On success it
     * draws the route, enters SELECTING_PRICE, keeps req_id, the day window and rates, rebuilds
     * prices, reprices the labels and opens the confirm sheet.
     */
    public void callServiceGetPrices() {
        getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
        getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
        String loc_x_fromData = getSharedSelectFrom.getString("loc_x_from", "");
        String loc_y_fromData = getSharedSelectFrom.getString("loc_y_from", "");
        String loc_x_toData = getSharedSelectTo.getString("loc_x_to", "");
        String loc_y_toData = getSharedSelectTo.getString("loc_y_to", "");
        String str_from = getSharedSelectFrom.getString("str_from", "");
        String str_to = getSharedSelectTo.getString("str_to", "");
        String token = tokenDevice.toString();
        // The hash input is the token, the four coordinates, both names and a fixed suffix, joined
        // in this order with no separators; it must use the same values that are sent below.
        String hashBefore = ((token +
                loc_x_fromData.toString() +
                loc_y_fromData.toString() +
                loc_x_toData.toString() +
                loc_y_toData.toString() +
                str_from + str_to) + "YOUR_HASH_SALT");
        MD5EHash md5EHash = new MD5EHash();
        String hashAfterConversion = md5EHash.MD5(hashBefore);
        loaderManager.showStartLoader(RequestTripNew.this);
        Ion.with(getApplicationContext())
                .load(serverUrl + "/requestCab2")
                .setTimeout(15000)
                .setBodyParameter("token", token)
                .setBodyParameter("loc_lat", loc_x_fromData.toString())
                .setBodyParameter("loc_long", loc_y_fromData.toString())
                .setBodyParameter("dest_lat", loc_x_toData.toString())
                .setBodyParameter("dest_long", loc_y_toData.toString())
                .setBodyParameter("from_str", str_from)
                .setBodyParameter("dest_str", str_to)
                .setBodyParameter("hash", hashAfterConversion.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Ion delivers either an exception or the body; the loader is dismissed on
                        // every branch.
                        if (e == null) {
                            try {
                                loaderManager.dismissStartLoader();
                                JSONObject obj = new JSONObject(result.toString());
                                Log.d("requestCab2", obj.toString());
                                // Only status "success" advances; any other status toasts e_desc,
                                // and the step and map stay as they were.
                                if (obj.getString("status").equals("success")) {
                                    updateUIAfterGettingPrice();
                                    // The step changes after updateUIAfterGettingPrice, which does
                                    // not read it.
                                    current_step = SELECTING_PRICE;
                                    JSONArray pric = obj.getJSONArray("prices");
                                    req_id = obj.getString("req_id");
                                    night_rate = obj.getDouble("night_rate");

                                    // The server's HH:mm becomes HH:mm:ss, e.g. "06:00" becomes
                                    // "06:00:00".
                                    day_start = obj.getString("day_start");
                                    day_start += ":00";

                                    day_end = obj.getString("day_end");
                                    day_end += ":00";

                                    // two_way_rate is read as a string and parsed separately, so a
                                    // non-numeric value keeps the previous roundTripRate instead
                                    // of aborting the whole reply.
                                    String two_way_rate = obj.getString("two_way_rate");
                                    try {
                                        roundTripRate = Double.parseDouble(two_way_rate);
                                    } catch (Exception e1) {

                                    }

                                    // Clearing first keeps prices from an earlier request, such as
                                    // one made before a cancel, out of the new list.
                                    prices.clear();
                                    for (int i = 0; i < pric.length(); i++) {
                                        JSONObject price_obj = pric.getJSONObject(i);
                                        Prices p = new Prices();
                                        p.setCar_type(price_obj.getString("car_type"));
                                        // getInt reads the price as an integer.
                                        p.setPrice(price_obj.getInt("price"));
                                        prices.add(p);
                                    }
                                    // The labels are filled with the new rates before the sheet
                                    // opens.
                                    calculatePrices();
                                    alterDialogToComfirm();
                                } else {
                                    String message = obj.getString("e_desc");
                                    Toast.makeText(getApplicationContext(), "An error occured with the message: " + message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                // JSON errors, including a missing field, end here with only a
                                // stack trace.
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
     * Reads riders, round trip, pickup date and time and the selected vehicle's price, checks that
     * date and time are not the placeholders, then posts to /confirm2 with a hash. On success it
     * saves the trip locally, clears both stored locations and opens the saved trip's details, or
     * the dashboard if the trip cannot be read back.
     */
    public void callServiceConfirm() {
        EditText setNumberOfRiders = alertLayoutComfirm2.findViewById(R.id.setNumberOfRiders);
        nb_riders = setNumberOfRiders.getText().toString();
        switchState = twoAwaySwitch.isChecked();
        double rate = 1;
        if (switchState == true) {
            stateAway = "1";
            rate = rate * roundTripRate;
        } else {
            stateAway = "0";
        }
        if (nowDateTime == true) {
            Date calenderTime = Calendar.getInstance().getTime();
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm aaa");
            // The pattern splits on spaces into date, HH:mm and the am/pm marker; only the first
            // two parts are kept, so timeTrip stays 24-hour HH:mm.
            String[] DateTime = sdfTime.format(calenderTime).split("\\ ");
            dateTrip = DateTime[0];
            timeTrip = DateTime[1];
        } else {
            dateTrip = selectDate.getText().toString();
            timeTrip = selectTime.getText().toString();
        }
        try {
            if (!isTimeBetweenTwoTime(day_start, day_end, timeTrip + ":00")) {
                rate = rate * night_rate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The price comes back from the label text, e.g. "36000" becomes 36000.0; a car_type
        // outside these four leaves calculatPrice at its previous value.
        if (car_type.equals("BER"))
            calculatPrice = Double.valueOf(priceBirlen.getText().toString());
        else if (car_type.equals("VAN"))
            calculatPrice = Double.valueOf(priceVan.getText().toString());
        else if (car_type.equals("VIP"))
            calculatPrice = Double.valueOf(priceVip.getText().toString());
        else if (car_type.equals("AIRPORT"))
            calculatPrice = Double.valueOf(priceAirPort.getText().toString());


        // In now mode dateTrip and timeTrip come from the clock, so these placeholder checks only
        // matter in scheduled mode.
        if (dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Date and Time....", Toast.LENGTH_SHORT).show();
        } else if (!dateTrip.equals("Date") && timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Time....", Toast.LENGTH_SHORT).show();
        } else if (dateTrip.equals("Date") && !timeTrip.equals("Time")) {
            Toast.makeText(getApplicationContext(), "Please select Date....", Toast.LENGTH_SHORT).show();
        } else if (!dateTrip.equals("Date") && !timeTrip.equals("Time")) {
            // payment2Str turns the selected Payment, which may be the blank default, into the
            // text used in both the hash and the request.
            String payMethod = new HelperPaymentAccounts(this).payment2Str(payment_method_selected);
            // Hash input order is token, req_id, riders, payment text, date, time, two-way flag,
            // car type and price, then the fixed suffix; the price is a double, so 36000 appears
            // as "36000.0", the same text sent as price.
            String hashBefore = ((tokenDevice.toString() +
                    req_id.toString() +
                    nb_riders.toString() +
                    payMethod +
                    dateTrip.toString() +
                    timeTrip.toString() +
                    stateAway.toString() +
                    car_type.toString() +
                    calculatPrice) + "YOUR_HASH_SALT");
            MD5EHash md5EHash = new MD5EHash();
            String hashAfterConversion = md5EHash.MD5(hashBefore);
            getSharedSelectFrom = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
            getSharedSelectTo = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
            // The saved trip keeps pickup and destination as the LatLng.toString text stored in
            // the preferences, not as separate coordinates.
            String souceTrip = getSharedSelectFrom.getString("sourceTrip", "");
            String destTrip = getSharedSelectTo.getString("destTrip", "");
            newRequestTaxi = new RequestTaxi();
            newRequestTaxi.setFrom(souceTrip);
            newRequestTaxi.setTo(destTrip);
            newRequestTaxi.setTwo_way(stateAway.toString());
            newRequestTaxi.setPay_method(payMethod);
            newRequestTaxi.setPickup_Date(dateTrip);
            newRequestTaxi.setPickup_time(timeTrip);
            newRequestTaxi.setPrice(String.valueOf(calculatPrice));
            newRequestTaxi.setNumberOfRiders(nb_riders.toString());
            newRequestTaxi.setCarType(car_type.toString());
            newRequestTaxi.setReqId(req_id.toString());

            loaderManager.showStartLoader(this);

            Ion.with(getApplicationContext())
                    .load(serverUrl + "/confirm2")
                    .setBodyParameter("token", tokenDevice.toString())
                    .setBodyParameter("req_id", req_id.toString())
                    .setBodyParameter("nb_riders", nb_riders.toString())
                    .setBodyParameter("pay_method", payMethod)
                    .setBodyParameter("pickup_date", dateTrip.toString())
                    .setBodyParameter("pickup_time", timeTrip.toString())
                    .setBodyParameter("two_way", stateAway.toString())
                    .setBodyParameter("car_type", car_type.toString())
                    .setBodyParameter("price", String.valueOf(calculatPrice))
                    .setBodyParameter("hash", hashAfterConversion.toString())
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
                                    String status = obj.getString("status");
                                    // The body must be JSON with a status field; on success the
                                    // status text itself is toasted.
                                    if (status.equals("success")) {
                                        Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_LONG).show();
                                        // The trip is inserted before the preferences are cleared;
                                        // insertToDB reads the newRequestTaxi built above.
                                        long insertID = insertToDB(newRequestTaxi);
                                        // clear the stored pickup and destination
                                        sharedPreferencesFromDelet = getSharedPreferences("selectFrom", Context.MODE_PRIVATE);
                                        sharedPreferencesToDelet = getSharedPreferences("selectTo", Context.MODE_PRIVATE);
                                        sharedPreferencesFromDelet.edit().clear().commit();
                                        sharedPreferencesToDelet.edit().clear().commit();
                                        dbManager.open();
                                        RequestTaxi requestInDb = dbManager.getRequestById(insertID + "");
                                        // The new row is looked up by its insert id; a null result
                                        // sends the user to the dashboard instead.
                                        if (requestInDb != null) {
                                            Intent goToShowMoreInformation = new Intent();
                                            goToShowMoreInformation.putExtra("showInformation", (Parcelable) requestInDb);
                                            goToShowMoreInformation.putExtra("req_status", requestInDb.getReqStatus());
                                            goToShowMoreInformation.setClass(getApplicationContext(), ShowMoreInformationRequest.class);
                                            startActivity(goToShowMoreInformation);
                                        } else {
                                            Intent goToHome = new Intent(getApplicationContext(), Dashboard.class);
                                            finishAffinity();
                                            startActivity(goToHome);
                                        }
                                        if (bottomSheetMenuDialogComfirm.isShowing()) {
                                            bottomSheetMenuDialogComfirm.dismiss();
                                        }
                                        finish();
                                    } else {
                                        // On any other status the sheet stays open so the user can
                                        // submit again.
                                        Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e1) {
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
     * Tells whether currentTime lies in the half-open window from initialTime to finalTime, all as
     * HH:mm:ss. For a window that crosses midnight, the end moves to the next day, and so does a
     * current time earlier than the start. Example: 06:00:00 to 22:00:00 with 23:10:00 gives
     * false; 20:00:00 to 05:00:00 with 02:00:00 moves both end and current a day ahead and gives
     * true. An unparsable string throws ParseException.
     */
    public static boolean isTimeBetweenTwoTime(String initialTime, String finalTime,
                                               String currentTime) throws ParseException {
        Date inTime = new SimpleDateFormat("HH:mm:ss").parse(initialTime);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(inTime);

        Date checkTime = new SimpleDateFormat("HH:mm:ss").parse(currentTime);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(checkTime);
        Date finTime = new SimpleDateFormat("HH:mm:ss").parse(finalTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(finTime);

        // Plain string comparison works here because zero-padded HH:mm:ss strings sort in time
        // order.
        if (finalTime.compareTo(initialTime) < 0) {
            endCalendar.add(Calendar.DATE, 1);
            if (currentTime.compareTo(initialTime) < 0)
                currentCalendar.add(Calendar.DATE, 1);
        }

        java.util.Date actualTime = currentCalendar.getTime();
        // Start is inclusive and end exclusive, so 22:00:00 itself counts as outside 06:00:00 to
        // 22:00:00.
        return (actualTime.after(startCalendar.getTime()) || actualTime.compareTo(startCalendar.getTime()) == 0) &&
                actualTime.before(endCalendar.getTime());
    }

    /**
     * Writes the trip from the newRequestTaxi field to the local database and returns the id from
     * DBManager.insert; the last three columns are passed as null, and the database is opened and
     * closed around the insert.
     */
    public long insertToDB(RequestTaxi newTaxi) {
        RequestTaxi Request = newRequestTaxi;
        dbManager.open();
        String from = Request.getFrom().toString();
        String to = Request.getTo().toString();
        // "0" is stored as One way, "1" as Two way.
        String two_way = Request.getTwo_way().equals("0") ? "One way" : "Two way";
        String pay_method = Request.getPay_method();
        String pickUp_Date = Request.getPickup_Date().toString();
        String picUp_Time = Request.getPickup_time().toString();
        String price = Request.getPrice().toString();
        String numberOfRiders = Request.getNumberOfRiders().toString();
        String carType = Request.getCarType().toString();
        String reqId = Request.getReqId().toString();
        long id = dbManager.insert(from, to, two_way, pay_method, pickUp_Date,
                picUp_Time, price, numberOfRiders, carType, reqId, null, null, null);
        Toast.makeText(getApplicationContext(), "Insert............", Toast.LENGTH_SHORT).show();
        dbManager.close();
        return id;
    }

    /**
     * Adds one rider to the sheet's count while it is 6 or less, so the count tops out at 7; text
     * that is not a number counts as 1 and becomes 2.
     */
    public void incrementRiders(View view) {
        EditText setNumberOfRiders = alertLayoutComfirm2.findViewById(R.id.setNumberOfRiders);
        String nbRiders = setNumberOfRiders.getText().toString();

        int nbRidersInt = 1;
        try {
            nbRidersInt = Integer.parseInt(nbRiders);
        } catch (Exception ignored) {
        }
        if (nbRidersInt <= 6)
            nbRidersInt = nbRidersInt + 1;
        setNumberOfRiders.setText("" + nbRidersInt);
    }

    /**
     * Removes one rider while the count is 2 or more, so it never drops below 1; non-numeric text
     * is rewritten as 1.
     */
    public void decrementRiders(View view) {
        EditText setNumberOfRiders = alertLayoutComfirm2.findViewById(R.id.setNumberOfRiders);
        String nbRiders = setNumberOfRiders.getText().toString();
        int nbRidersInt = 1;
        try {
            nbRidersInt = Integer.parseInt(nbRiders);
        } catch (Exception ignored) {
        }
        if (nbRidersInt >= 2)
            nbRidersInt = nbRidersInt - 1;
        setNumberOfRiders.setText("" + nbRidersInt);
    }

}
