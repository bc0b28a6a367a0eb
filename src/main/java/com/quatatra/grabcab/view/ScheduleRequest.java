/*
 * Books a taxi ahead of time. The rider picks a pickup and a destination, a date, a time, a rider
 * count, a car type, a payment method and a one- or two-way trip. The activity then posts a signed
 * request to the server's requestCab endpoint and shows the quoted price in a bottom sheet.
 * Confirming the price saves the trip in a local database and posts a signed confirm call with the
 * returned request id. The pickup is also kept in the "locationFromInformation" preferences so it
 * survives a round trip through FavoritePlaceActivity. That store is wiped on back, cancel, submit
 * and after a quote, so a later visit starts with no pickup.
 */
package com.quatatra.grabcab.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.quatatra.grabcab.Dashboard;
import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.Utils.DBManagerPayment;
import com.quatatra.grabcab.Utils.FavoritePlace;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.Utils.MD5EHash;
import com.quatatra.grabcab.Utils.MyToken;
import com.quatatra.grabcab.Utils.Payment;
import com.quatatra.grabcab.model.RequestTaxi;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields. The listeners set up in onCreate write them and
 * callServiceRequestCabBySchedule reads them, so a value reaches the server only if some listener
 * or onCreate branch has set it first.
 */
public class ScheduleRequest extends AppCompatActivity {
    /**
     * Four car-type icons; the click listeners keep exactly one in its red variant, the one
     * matching carType.
     */
    ImageView berlineSch,vanSch,vipSch,airportSch;
    ImageView selectFavoruitSchedualFrom;
    ImageView selectFavoruitSchedualTo;
    Switch twoAwaySwitchSchedual;
    Spinner spinnerPaymentSchedual;
    EditText setDate;
    EditText setTime;
    EditText setNumberOfRiders;
    Button submitSchedule;
    Button cancelSchedule;
    private TextView amountPrice;
    private Button submitPriceSch,cancelPriceSch;
    LoaderManager loaderManager;
    String serverUrl;
    String tokenDevise;
    SharedPreferences sharedPreferencesSch;
    private BottomSheetMenuDialog bottomSheetMenuDialogPriceSch;
    FavoritePlace  favoritePlaceSch,favoritePlaceSchTo;
    FragmentTransaction ft;
    /**
     * stateAway is "1" for a two-way trip and "0" otherwise, recomputed from the switch on every
     * submit.
     */
    String stateAway="0",payment_method="COD";
    private ChangeLanguge changeLanguge;
    private List<String> listPaymentMethod=new ArrayList<>();
    private List<Payment> listPaymentAll= new ArrayList<>();
    private SharedPreferences sharedPreferencesLan;
    /**
     * Becomes "COD" when the spinner shows Cash and "CC" for any stored card; stays empty until
     * the spinner reports a selection.
     */
    private String payment_method_select="";
    private String hashParameterComfirm;
    Boolean switchStateSchedual;
    /**
     * carType starts at "BER" to match the berline icon drawn red in onCreate. sourceName starts
     * empty so the emptiness checks hold before any pickup is chosen.
     */
    String sourceName="",destenationName, priceAmount,carType="BER";
    /**
     * idRequest holds the req_id returned with a quote; the confirm call sends it and puts it
     * first in its hash.
     */
    private String hashParameterCancel,idRequest="";
    /**
     * The x values are latitudes and the y values longitudes, as the place listeners fill them.
     */
    Double loc_x_from , loc_x_to,loc_y_from,loc_y_to;
    /**
     * The price sheet layout is inflated once and reused for every quote; amountPrice and the two
     * price buttons live inside it.
     */
    private View alertLayoutPriceSch;
    LatLng source,dest;
    /**
     * Snapshot of the quoted request. It is built when a quote succeeds and written to the local
     * database on confirm.
     */
    RequestTaxi newRequestTaxi;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentFrom,placeAutocompleteFragmentTo;
    DBManagerPayment dbManagerPayment;
    DBManager dbManager;
    private  String lan="en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView so the layout loads its strings in
        // that language; a missing key yields "".
        sharedPreferencesLan =getSharedPreferences("language",Context.MODE_PRIVATE);
        lan =sharedPreferencesLan.getString("lan","");
        changeLanguge.changeLan(getApplicationContext(),lan);
        setContentView(R.layout.activity_schedule_request);

        Toolbar toolbar = findViewById(R.id.schedule_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+getString(R.string.schedule_title)+"</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        Drawable back;
        // Only "en" gets the back arrow; every other value, the empty default included, gets the
        // forward arrow. Both arrows are tinted colorPrimaryDark.
        if(lan.equals("en")) {
            back = getResources().getDrawable(R.drawable.back_button_image);
            back.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back);
        }else{
            back = getResources().getDrawable(R.drawable.ic_arrow_forward);
            back.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back);
        }
        // Pickup store shared with onResume, the place listeners and the favorite-place branches.
        // Its keys are namePlace, locPlaceX (latitude), locPlaceY (longitude) and source (LatLng
        // text).
        sharedPreferencesSch =getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);

        dbManagerPayment=new DBManagerPayment(this.getApplicationContext());
        dbManager=new DBManager(this.getApplicationContext());

        setDate = findViewById(R.id.setDate);
        setTime = findViewById(R.id.setTime);
        twoAwaySwitchSchedual = findViewById(R.id.twoAwaySwitchSchedual);
        setNumberOfRiders =findViewById(R.id.setNumberOfRiders);

        // Rider count starts at 1, the floor kept by decrementRiders.
        setNumberOfRiders.setText("1");
        submitSchedule = findViewById(R.id.submitSchedule);
        cancelSchedule = findViewById(R.id.canclRequestSch);
        spinnerPaymentSchedual = findViewById(R.id.spinnerIdSchedual);
        selectFavoruitSchedualFrom = findViewById(R.id.selectFavoruitSchedualFrom);
        selectFavoruitSchedualTo = findViewById(R.id.selectFavoruitSchedualTo);

        berlineSch = findViewById(R.id.berlineSch);
        vanSch = findViewById(R.id.vanSch);
        vipSch = findViewById(R.id.vipSch);
        airportSch = findViewById(R.id.airportSch);

        // Inflated without a parent because alterDialogPrice later hands the whole layout to a
        // bottom sheet as its content.
        alertLayoutPriceSch = getLayoutInflater().inflate(R.layout.price_dialog, null);
        amountPrice = alertLayoutPriceSch.findViewById(R.id.price);

        submitPriceSch = alertLayoutPriceSch.findViewById(R.id.submitPrice);
        cancelPriceSch = alertLayoutPriceSch.findViewById(R.id.canclPrice);

        // Stored cards come first and "Cash" is appended last, so spinner positions line up with
        // listPaymentMethod. With no stored cards, the spinner holds only Cash.
        listPaymentAll=dbManagerPayment.selectAllPaymentMethod();

        for(int i=0;i<listPaymentAll.size();i++){
            listPaymentMethod.add(listPaymentAll.get(i).getCardName());
        }

        listPaymentMethod.add("Cash");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1  ,listPaymentMethod);

        spinnerPaymentSchedual.setAdapter(arrayAdapter);

        spinnerPaymentSchedual.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps by label: the "Cash" entry sends COD and every other entry sends CC.
                if(listPaymentMethod.get(position).equals("Cash")){
                    payment_method_select = "COD";
                }else{
                    payment_method_select = "CC";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Base URL for both endpoints; "/requestCab" and "/confirm" are appended to it.
        serverUrl = getResources().getString(R.string.server_url);

        // Device token, sent as the token parameter and placed first in the requestCab hash
        // string.
        tokenDevise = new MyToken(this).getToken();

        placeAutocompleteFragmentFrom = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_from);

        setSearchTextShape(placeAutocompleteFragmentFrom,"Start Trip? ");

        // Pickup chosen by search. It is saved in the fields and also in the preferences, so the
        // later reads in onCreate, onResume and the destination listener find it. commit writes
        // synchronously, so the values are stored before any later read.
        placeAutocompleteFragmentFrom.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                Toast.makeText(getApplicationContext(),place.getLatLng().toString(),
                        Toast.LENGTH_LONG).show();
                loc_x_from = place.getLatLng().latitude;
                loc_y_from = place.getLatLng().longitude;
                source = new LatLng(loc_x_from,loc_y_from);

                sourceName  = (String)place.getName();

                SharedPreferences.Editor editor = sharedPreferencesSch.edit();
                editor.putString("locPlaceX",loc_x_from.toString());
                editor.putString("locPlaceY",loc_y_from.toString());
                editor.putString("source",source.toString());
                editor.putString("namePlace",sourceName.toString());
                editor.commit();

                // a pickup is kept now: the destination box shows, as onResume shows it
                ft=getSupportFragmentManager().beginTransaction();
                ft.show(placeAutocompleteFragmentTo);
                ft.commit();
            }

            @Override
            public void onError(Status status) {
                Toast.makeText(getApplicationContext(),"Error: "+status.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        placeAutocompleteFragmentTo = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_to);
        setSearchTextShape(placeAutocompleteFragmentTo,"End Trip? ");

        // Destination chosen by search; the destination itself is kept only in fields. The pickup
        // coordinates are re-read from the preferences, because the favorite-pickup branch in
        // onCreate stores them without setting loc_x_from and loc_y_from.
        placeAutocompleteFragmentTo.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Toast.makeText(getApplicationContext(),place.getLatLng().toString(),
                        Toast.LENGTH_LONG).show();

                loc_x_to = place.getLatLng().latitude;
                loc_y_to = place.getLatLng().longitude;

                dest =  new LatLng(loc_x_to,loc_y_to);
                destenationName  = (String)place.getName();

                sharedPreferencesSch =getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
                sourceName=sharedPreferencesSch.getString("namePlace","");
                // Coordinates are parsed only when a name is stored. Every writer puts the name
                // and both coordinates together, so Double.valueOf never sees the "" default here.
                if (!sourceName.equals("")) {
                    loc_x_from =Double.valueOf(sharedPreferencesSch.getString("locPlaceX",""));
                    loc_y_from =Double.valueOf(sharedPreferencesSch.getString("locPlaceY",""));

                    source =  new LatLng(loc_x_from,loc_y_from);
                }

            }

            @Override
            public void onError(Status status) {

            }
        });

        // The destination box starts hidden. The branches below and onResume show it once a pickup
        // exists.
        ft=getSupportFragmentManager().beginTransaction();
        ft.hide(placeAutocompleteFragmentTo);
        ft.commit();

        // Berline is preselected to match carType's default of "BER".
        berlineSch.setImageResource(R.drawable.ic_berlin_red);
        // Each of the four icon listeners resets every icon to plain, reds its own and sets
        // carType to "BER", "VAN", "VIP" or "AIRPORT".
        berlineSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                berlineSch.setImageResource(R.drawable.ic_berlin_red);
                vanSch.setImageResource(R.drawable.ic_van);
                vipSch.setImageResource(R.drawable.ic_vip);
                airportSch.setImageResource(R.drawable.ic_airport);

                carType="BER";
            }
        });
        vanSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                berlineSch.setImageResource(R.drawable.ic_berlin);
                vanSch.setImageResource(R.drawable.ic_van_red);
                vipSch.setImageResource(R.drawable.ic_vip);
                airportSch.setImageResource(R.drawable.ic_airport);
                carType="VAN";
            }
        });
        vipSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                berlineSch.setImageResource(R.drawable.ic_berlin);
                vanSch.setImageResource(R.drawable.ic_van);
                vipSch.setImageResource(R.drawable.ic_vip_red);
                airportSch.setImageResource(R.drawable.ic_airport);
                carType="VIP";
            }
        });
        airportSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                berlineSch.setImageResource(R.drawable.ic_berlin);
                vanSch.setImageResource(R.drawable.ic_van);
                vipSch.setImageResource(R.drawable.ic_vip);
                airportSch.setImageResource(R.drawable.ic_airport_red);
                carType="AIRPORT";
            }
        });

        // Opens the favorites list tagged as the pickup choice; the chosen place is read from the
        // "showInformationPlace" extra below.
        selectFavoruitSchedualFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),FavoritePlaceActivity.class);
                intent.putExtra("From","From");
                intent.putExtra("nameActivity","ScheduleReuestFrom");
                startActivity(intent);
            }
        });

       // A pickup handed back from the favorites list. It is written to the preferences under the
       // same keys the search listener uses, so later reads treat both sources alike, and the
       // destination box is then shown.
       favoritePlaceSch = getIntent().getParcelableExtra("showInformationPlace");

        if(favoritePlaceSch!=null){

            SharedPreferences.Editor editor = sharedPreferencesSch.edit();
            editor.putString("namePlace",favoritePlaceSch.getNameFavorite().toString());
            editor.putString("locPlaceX",favoritePlaceSch.getLoc_x_place().toString());
            editor.putString("locPlaceY",favoritePlaceSch.getLoc_y_place().toString());
            source =  new LatLng(Double.valueOf(favoritePlaceSch.getLoc_x_place()),
                    Double.valueOf(favoritePlaceSch.getLoc_y_place()));
            editor.putString("source",source.toString());
            editor.commit();

            placeAutocompleteFragmentFrom.setText(favoritePlaceSch.getNameFavorite());
            ft=getSupportFragmentManager().beginTransaction();
            ft.show(placeAutocompleteFragmentTo);
            ft.commit();
        }

        // Same flow for the destination; its choice arrives as the "showInformationPlaceTo" extra.
        selectFavoruitSchedualTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();

                intent.putExtra("To","To");
                intent.putExtra("nameActivity","ScheduleReuestTo");
                intent.setClass(getApplicationContext(),FavoritePlaceActivity.class);
                startActivity(intent);
            }
        });

        if (getIntent().getExtras() != null){
            favoritePlaceSchTo = getIntent().getParcelableExtra("showInformationPlaceTo");
        }

        // Destination from favorites: the pickup is restored from the preferences into the fields
        // and its box, and the destination fields come from the extra. This leaves the form ready
        // to submit without touching either search box.
        if (favoritePlaceSchTo!=null){

            ft=getSupportFragmentManager().beginTransaction();
            ft.show(placeAutocompleteFragmentTo);
            ft.commit();

            sharedPreferencesSch =getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
            sourceName=sharedPreferencesSch.getString("namePlace","");
            if (!sourceName.equals("")) {
                loc_x_from =Double.valueOf(sharedPreferencesSch.getString("locPlaceX",""));
                loc_y_from =Double.valueOf(sharedPreferencesSch.getString("locPlaceY",""));
                source =  new LatLng(loc_x_from,loc_y_from);
            }

            placeAutocompleteFragmentFrom.setText(sourceName.toString());

            loc_x_to=Double.valueOf(favoritePlaceSchTo.getLoc_x_place().toString());
            loc_y_to=Double.valueOf(favoritePlaceSchTo.getLoc_y_place().toString());

            dest = new LatLng(loc_x_to,loc_y_to);
            destenationName=favoritePlaceSchTo.getNameFavorite();

            placeAutocompleteFragmentTo.setText(destenationName.toString());
        }
        // No destination extra but the destination box is visible: only the pickup text is
        // restored from the preferences.
        if (favoritePlaceSchTo==null && placeAutocompleteFragmentTo.getView().isShown()){

            sharedPreferencesSch =getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);

            sourceName=sharedPreferencesSch.getString("namePlace","");
            if (!sourceName.equals("")) {
                loc_x_from =Double.valueOf(sharedPreferencesSch.getString("locPlaceX",""));
                loc_y_from =Double.valueOf(sharedPreferencesSch.getString("locPlaceY",""));
                source =  new LatLng(loc_x_from,loc_y_from);
            }

            placeAutocompleteFragmentFrom.setText(sourceName.toString());
        }

        // Listeners for the two pickers, the submit and cancel buttons, and the two price-sheet
        // buttons are attached last, once all views are found.
        setDate();
        setTime();

        submitSchedule();
        cancelRequest();

        submitRequestPrice();
        cancelRequestPrice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the current activity in AppSettings.
        AppSettings.currentActivity=this;
        sharedPreferencesSch =getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
        sourceName=sharedPreferencesSch.getString("namePlace","");

        // Re-syncs the destination box with the stored pickup on each resume: it is hidden when no
        // pickup name is stored and shown otherwise.
        if(sourceName.equals("")){

            ft=getSupportFragmentManager().beginTransaction();
            ft.hide(placeAutocompleteFragmentTo);
            ft.commit();

        }else if(!sourceName.equals("")){
            ft=getSupportFragmentManager().beginTransaction();
            ft.show(placeAutocompleteFragmentTo);
            ft.commit();
        }

        String dateNow;

        // The date and time fields are reset on every resume. The date becomes today as
        // yyyy-MM-dd.
        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        dateNow = df.format(c);
        setDate.setText(dateNow);

        Calendar now = Calendar.getInstance();

        long timeInMillis = now.getTimeInMillis();
        // The time becomes now plus 10 * 60000 ms, ten minutes, shown as 24-hour HH:mm; for
        // example 14:55 shows as 15:05.
        Date afterAddingMins = new Date(timeInMillis + (10 * 60000));

        df = new SimpleDateFormat("HH:mm");

        dateNow = df.format(afterAddingMins);

        setTime.setText(dateNow);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops the stored pickup so the next visit starts with the destination box hidden.
        sharedPreferencesSch.edit().clear().commit();
    }

    public void setDate(){

        setDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens at today. Calendar.MONTH and the picker's month are both
                // zero-based, so the chosen month goes into c unchanged.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog.OnDateSetListener dateSelected=new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        c.set(Calendar.YEAR,year);
                        c.set(Calendar.MONTH,monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                        // Same yyyy-MM-dd shape that onResume writes; the fixed locale keeps the
                        // digits in one form whatever the device locale is.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

                        setDate.setText(simpleDateFormat.format(c.getTime()));
                    }
                };

                DatePickerDialog datePickerDialog = new DatePickerDialog(ScheduleRequest.this,R.style.datepicker,dateSelected, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });
    }

    public void setTime(){

        setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The 24-hour picker opens at the current hour and minute.
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);

                // Launch Time Picker Dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(ScheduleRequest.this,R.style.datepicker,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                  int minute) {


                                // %02d pads both parts, so 9 and 5 show as 09:05, the same shape
                                // as onResume's HH:mm.
                                setTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                            }
                        }, mHour, mMinute,true);

                timePickerDialog.setTitle("Select Time");
                timePickerDialog.show();
            }
        });
    }

    /**
     * Reads and checks the form, signs it and posts it to requestCab. The reply fills the price
     * sheet and newRequestTaxi.
     */
    public void callServiceRequestCabBySchedule(){

        final String numberOfRiders =setNumberOfRiders.getText().toString();
        final String time =setTime.getText().toString();
        final String date = setDate.getText().toString();

        switchStateSchedual = twoAwaySwitchSchedual.isChecked();
        if(switchStateSchedual==true){
            stateAway="1";
        }else{
            stateAway="0";
        }
        // Required fields are time, date, pickup name and destination name; destenationName is
        // tested for null before toString. The rider count and payment method are not checked
        // here. sourceName is the in-memory field, so the submit button clearing the preferences
        // just before does not empty it.
        if(time.toString().equals("")||date.toString().equals("")||sourceName.toString().equals("")
                ||destenationName==null||destenationName.toString().equals("")){
            Toast.makeText(getApplicationContext(),"Please Enter All of fields",Toast.LENGTH_LONG).show();
        }else{

            // Hash input order: token, riders, pickup lat, pickup lng, destination lat,
            // destination lng, payment, time, date, two-way flag, pickup name, destination name,
            // car type, then the fixed suffix. Changing the order or any value gives a different
            // digest. Here time comes before date, although the body lists date first.
            String strTemp=tokenDevise.toString()+numberOfRiders.toString()+loc_x_from.toString()+loc_y_from.toString()+
                    loc_x_to.toString()+loc_y_to.toString()+payment_method_select.toString()
                    +time.toString()+date.toString()+stateAway.toString()+sourceName.toString()+destenationName.toString()
                    +carType.toString()+"<HASH_SECRET>";

            String hash = new MD5EHash().MD5(strTemp);

            // The loader is dismissed on every path of the callback below: success, fail, parse
            // error and transport error.
            loaderManager.showStartLoader(ScheduleRequest.this);
            // Times out after 15 s. loc_lat and dest_lat carry the x (latitude) values; loc_long
            // and dest_long carry the y (longitude) values.
            Ion.with(getApplicationContext())
                    .load(serverUrl+"/requestCab")
                    .setTimeout(15000)
                    .setBodyParameter("token",tokenDevise.toString())
                    .setBodyParameter("nb_riders",numberOfRiders.toString())
                    .setBodyParameter("loc_long",loc_y_from.toString())
                    .setBodyParameter("loc_lat",loc_x_from.toString())
                    .setBodyParameter("dest_lat",loc_x_to.toString())
                    .setBodyParameter("dest_long",loc_y_to.toString())
                    .setBodyParameter("pay_method",payment_method_select.toString())
                    .setBodyParameter("pickup_date",date.toString())
                    .setBodyParameter("pickup_time",time.toString())
                    .setBodyParameter("two_way",stateAway.toString())
                    .setBodyParameter("from_str",sourceName.toString())
                    .setBodyParameter("dest_str",destenationName.toString())
                    .setBodyParameter("car_type",carType.toString())
                    .setBodyParameter("hash",hash.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        public void onCompleted(Exception e, String Result) {
                            // e is null when a reply arrived. A body that is not valid JSON, or
                            // lacks a read key, lands in the JSONException catch, which only hides
                            // the loader.
                            if (e == null) {
                                try {
                                    loaderManager.dismissStartLoader();

                                    JSONObject jsonObject = new JSONObject(Result.toString());
                                    Log.i("Cabs",jsonObject.toString());
                                    String status = jsonObject.getString("status");

                                    if (status.equals("success")) {
                                        loaderManager.dismissStartLoader();
                                        priceAmount=jsonObject.getString("prices");

                                        // "prices" is parsed as a BigDecimal, falling back to 0
                                        // when it is not numeric. It is shown with grouping and no
                                        // decimals: "12500" shows as 12,500 under an English
                                        // locale, and "1234.5" rounds half-even to 1,234.
                                        DecimalFormat formatter = new DecimalFormat("#,###,###,###");
                                        BigDecimal myamount;

                                        try {
                                            myamount = new BigDecimal(priceAmount.toString());
                                        } catch (NumberFormatException ex) {
                                            myamount = new BigDecimal("0");
                                        }

                                        String formattedString = formatter.format(myamount);
                                        amountPrice.setText(formattedString.toString());

                                        // Kept for the confirm call and its hash.
                                        idRequest=jsonObject.getString("req_id");

                                        newRequestTaxi=new RequestTaxi();

                                        // From and To store the LatLng text form of the
                                        // coordinates, not the place names.
                                        newRequestTaxi.setFrom(String.valueOf(source));
                                        newRequestTaxi.setTo(String.valueOf(dest));
                                        newRequestTaxi.setTwo_way(stateAway.toString());
                                        newRequestTaxi.setPay_method(payment_method_select.toString());
                                        newRequestTaxi.setPickup_Date(date.toString());
                                        newRequestTaxi.setPickup_time(time.toString());
                                        newRequestTaxi.setPrice(priceAmount.toString());
                                        newRequestTaxi.setNumberOfRiders(numberOfRiders.toString());
                                        newRequestTaxi.setCarType(carType.toString());
                                        newRequestTaxi.setReqId(idRequest.toString());

                                        // The pickup store is cleared once a quote exists, before
                                        // the sheet opens.
                                        sharedPreferencesSch.edit().clear().commit();

                                        alterDialogPrice();

                                        Toast.makeText(getApplicationContext(), jsonObject.getString("status").toString(), Toast.LENGTH_LONG).show();
                                    }else if(status.equals("fail")){

                                        // e_code 1 and 2 show the description, close this screen
                                        // and open Dashboard. Code 3 only shows the message,
                                        // leaving the form open to edit and retry. Other codes
                                        // change nothing visible.
                                        String e_code = jsonObject.getString("e_code");
                                        String e_desc = jsonObject.getString("e_desc");
                                        Log.i("e_codeaaa", e_code.toString());
                                        Log.i("e_descaaa", e_desc.toString());

                                        if(e_code.equals("1")){
                                            Toast.makeText(getApplicationContext(),e_desc.toString(),Toast.LENGTH_LONG).show();
                                            finish();
                                            Intent intent = new Intent(getApplicationContext(),Dashboard.class);
                                            startActivity(intent);
                                        }else if (e_code.equals("2")){

                                            Toast.makeText(getApplicationContext(),e_desc.toString(),Toast.LENGTH_LONG).show();
                                            finish();
                                            Intent intent = new Intent(getApplicationContext(),Dashboard.class);
                                            startActivity(intent);
                                        }else if(e_code.equals("3")){
                                            Toast.makeText(getApplicationContext(),e_desc.toString(),Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (JSONException e1) {
                                    loaderManager.dismissStartLoader();
                                    e1.printStackTrace();
                                }

                            } else {
                                // Transport failure or timeout: hide the loader and show
                                // connection_error.
                                loaderManager.dismissStartLoader();
                                Toast.makeText(getApplicationContext(),R.string.connection_error,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void alterDialogPrice(){
        // A new bottom sheet is built for each quote but reuses the same inflated layout. Because
        // it is not cancelable, only the sheet's submit and cancel buttons close it.
        bottomSheetMenuDialogPriceSch=new BottomSheetMenuDialog(ScheduleRequest.this);
        bottomSheetMenuDialogPriceSch.setContentView(alertLayoutPriceSch);
        bottomSheetMenuDialogPriceSch.create();
        bottomSheetMenuDialogPriceSch.setCancelable(false);
        bottomSheetMenuDialogPriceSch.show();

    }

    /**
     * Clears the stored pickup first, then sends. The request reads in-memory fields, so the clear
     * does not affect it.
     */
    public void submitSchedule(){
        submitSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferencesSch.edit().clear().commit();
                callServiceRequestCabBySchedule();
            }
        });
    }

    /**
     * Drops the stored pickup and closes the screen without contacting the server.
     */
    public void cancelRequest(){
        cancelSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharedPreferencesSch.edit().clear().commit();
                finish();
            }
        });
    }

    public void submitRequestPrice(){

        submitPriceSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The quoted trip is saved locally before the network call, so it is stored
                // whatever the confirm reply turns out to be.
                insertToDB(newRequestTaxi);
                loaderManager.showStartLoader(ScheduleRequest.this);
                //make hashing (requestID + token + sec_word)
                String strTemp = idRequest.toString() + tokenDevise.toString() + "<HASH_SECRET>";

                MD5EHash md5EHash = new MD5EHash();
                hashParameterComfirm = md5EHash.MD5(strTemp);

                // Same 15 s timeout; the reply is decoded with the platform default charset.
                Ion.with(getApplicationContext())
                        .load(serverUrl + "/confirm")
                        .setTimeout(15000)
                        .setBodyParameter("token", tokenDevise.toString())
                        .setBodyParameter("req_id", idRequest.toString())
                        .setBodyParameter("hash", hashParameterComfirm.toString())
                        .asString(Charset.defaultCharset())
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String Result) {
                                if (e == null) {
                                    try {
                                        loaderManager.dismissStartLoader();
                                        Log.i("RECIVEJSONFROMSERVIER", Result.toString());
                                        JSONObject jsonObject = new JSONObject(Result.toString());
                                        String status = jsonObject.getString("status");
                                        Log.i("STATus", status.toString());
                                        // On success, finishAffinity closes this screen and the
                                        // activities below it in the task, and Dashboard starts as
                                        // the new screen.
                                        if (status.equals("success")) {
                                            Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                                            finishAffinity();
                                            startActivity(intent);
                                            finish();

                                        } else if (status.equals("fail")) {
                                            String e_code = jsonObject.getString("e_code");
                                            String e_desc = jsonObject.getString("e_desc");
                                            Log.i("e_codeaaa", e_code.toString());
                                            Log.i("e_descaaa", e_desc.toString());

                                            if (e_code.equals("1")) {
                                                Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                            } else if (e_code.equals("4")) {
                                                Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    } catch (JSONException e1) {
                                        loaderManager.dismissStartLoader();
                                        e1.printStackTrace();
                                    }
                                } else {
                                    loaderManager.dismissStartLoader();
                                    Toast.makeText(getApplicationContext(), R.string.connection_error,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                // These run as soon as the request is queued, not after the reply, so the screen
                // closes while confirm is in flight. The callback then reports through the
                // application context.
                sharedPreferencesSch.edit().clear().commit();
                finish();

            }
        });
    }

    /**
     * Discards the quote without calling the server; the request id is not sent anywhere.
     */
    public void cancelRequestPrice(){
        cancelPriceSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharedPreferencesSch.edit().clear().commit();
                finish();
            }
        });
    }

    /**
     * Writes the fields of newRequestTaxi as one row, opening dbManager before the insert and
     * closing it after. A two-way flag of "0" is stored as "One way" and anything else as "Two
     * way"; the three last columns are passed as null.
     */
    public void insertToDB(RequestTaxi taxi){

        RequestTaxi requestTaxi=new RequestTaxi();
        requestTaxi=newRequestTaxi;
        dbManager.open();
        dbManager.insert(newRequestTaxi.getFrom().toString(),
        newRequestTaxi.getTo().toString(),
        newRequestTaxi.getTwo_way().equals("0") ? "One way" : "Two way",
        newRequestTaxi.getPay_method(),
        newRequestTaxi.getPickup_Date().toString(),
        newRequestTaxi.getPickup_time().toString(),
        newRequestTaxi.getPrice().toString(),
        newRequestTaxi.getNumberOfRiders().toString(),
        newRequestTaxi.getCarType().toString(),
        newRequestTaxi.getReqId().toString(), null, null, null);

        Toast.makeText(getApplicationContext(),"Insert............",Toast.LENGTH_SHORT).show();
        dbManager.close();
    }

    /**
     * Styles a Places autocomplete box. It limits suggestions to country code "LB", sets the hint,
     * and draws the input at 12sp in dark grey with a lighter hint.
     */
    public void setSearchTextShape(SupportPlaceAutocompleteFragment fragment,String text){
        AutocompleteFilter autocompleteFilter=new AutocompleteFilter.Builder().setCountry("LB").build();
        fragment.getView().setBackgroundColor(Color.RED);
        fragment.setHint(text);
        fragment.setFilter(autocompleteFilter);
        EditText editText=fragment.getView().findViewById(R.id.places_autocomplete_search_input);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        editText.setTextColor(Color.parseColor("#ff252525"));
        editText.setHintTextColor(Color.parseColor("#ff858585"));

        // Assumes the fragment's root view is a LinearLayout whose first child is the leading icon
        // ImageView; that icon is replaced with ic_my_location. The fragment_shap background is
        // applied last and is the one that shows.
        ImageView iconStart=((ImageView)((LinearLayout)fragment.getView()).getChildAt(0));

        iconStart.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location));
        fragment.getView().setBackgroundResource(R.drawable.fragment_shap);

    }

    /**
     * Takes a View so a layout onClick attribute can bind it. Text that does not parse counts as
     * 1, and the count stops at 7: "6" becomes 7, "7" stays 7 and "abc" becomes 2.
     */
    public void incrementRiders(View v) {
        EditText editText = findViewById(R.id.setNumberOfRiders);
        String editTextNumber = editText.getText().toString();
        int number;
        try {
            number = Integer.parseInt(editTextNumber);
        } catch (Exception e) {
            number = 1;
        }
        if (number < 7) {
            number = number + 1;
        }
        editText.setText(number + "");
    }

    /**
     * Same parsing as incrementRiders, with a floor of 1: "2" becomes 1, "1" stays 1, and empty
     * text becomes 1.
     */
    public void decrementRiders(View v) {
        EditText editText = findViewById(R.id.setNumberOfRiders);
        String editTextNumber = editText.getText().toString();
        int number;
        try {
            number = Integer.parseInt(editTextNumber);
        } catch (Exception e) {
            number = 1;
        }
        if (number > 1) {
            number = number - 1;
        }
        editText.setText(number + "");
    }

}
