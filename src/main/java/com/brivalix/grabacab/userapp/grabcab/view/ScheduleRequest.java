/*
 * Lets a rider book a cab for a later date and time. The rider picks a start and end place (typed
 * through Places autocomplete or taken from favourites), a car type, a payment method, the number
 * of riders and whether the trip is two-way, then submits. onCreate wires every view and listener,
 * and the chosen source is kept in the "locationFromInformation" preferences so it survives a trip
 * to another screen and back. onResume reads that stored source to decide whether the destination
 * field is shown. Submitting posts an MD5-signed form to /requestCab; a successful reply opens a
 * price sheet whose confirm button posts the request id to /confirm.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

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

import com.brivalix.grabacab.userapp.grabcab.Dashboard;
import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBManagerPayment;
import com.brivalix.grabacab.userapp.grabcab.Utils.FavoritePlace;
import com.brivalix.grabacab.userapp.grabcab.Utils.LoaderManager;
import com.brivalix.grabacab.userapp.grabcab.Utils.MD5EHash;
import com.brivalix.grabacab.userapp.grabcab.Utils.MyToken;
import com.brivalix.grabacab.userapp.grabcab.Utils.Payment;
import com.brivalix.grabacab.userapp.grabcab.model.RequestTaxi;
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
 * Holds the form's state in fields that the listeners set and callServiceRequestCabBySchedule
 * reads; nothing is restored from savedInstanceState, so only the preferences carry the source
 * across a restart of the screen.
 */
public class ScheduleRequest extends AppCompatActivity {

    /**
     * Favourite chosen as the start, read from the showInformationPlace extra in onCreate; null
     * when the screen was opened without it.
     */
    FavoritePlace favoritePlaceSch;
    /**
     * Favourite chosen as the destination, read from the showInformationPlaceTo extra; when
     * present it fills the destination directly and the source from the preferences.
     */
    FavoritePlace favoritePlaceSchTo;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentFrom;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentTo;
    FragmentTransaction ft;
    /**
     * Preferences file "locationFromInformation" holding the source under namePlace, locPlaceX,
     * locPlaceY and source; it is fetched again in several places and cleared on every exit path.
     */
    SharedPreferences sharedPreferencesSch;
    private SharedPreferences sharedPreferencesLan;
    /**
     * The x values hold latitude and the y values longitude, as set from place.getLatLng(); being
     * boxed, they stay null until a place is chosen or loaded from the preferences.
     */
    Double loc_x_from, loc_y_from, loc_x_to, loc_y_to;
    LatLng source, dest;
    /**
     * Two-way flag sent to the server and hashed as the string "1" when the switch is on and "0"
     * otherwise.
     */
    String stateAway = "0";
    Switch twoAwaySwitchSchedual ;
    Boolean switchStateSchedual ;
    String tokenDevise,serverUrl, payment_method = "COD" ;
    ImageView berlineSch, vanSch, vipSch, airportSch, selectFavoruitSchedualFrom, selectFavoruitSchedualTo;
    DBManager dbManager;
    DBManagerPayment dbManagerPayment;
    private List<String> listPaymentMethod = new ArrayList<>();
    private List<Payment> listPaymentAll = new ArrayList<>();
    /**
     * COD for the Cash entry and CC for any card; it stays empty until the spinner reports its
     * first selection.
     */
    private String payment_method_select= "";
    Spinner spinnerPaymentSchedual;
    EditText setDate , setTime,setNumberOfRiders;
    /**
     * destenationName starts null, which the submit check treats like an empty name; carType
     * defaults to BER, matching the berline icon drawn red in onCreate.
     */
    String sourceName= "", destenationName , carType = "BER";
    Button submitSchedule, cancelSchedule ;
    /**
     * Request id returned as req_id by /requestCab and sent back to /confirm.
     */
    private String idRequest = "";
    /**
     * Built only after a successful /requestCab reply; the price sheet whose submit button leads
     * to insertToDB is shown only after that.
     */
    RequestTaxi newRequestTaxi;
    /**
     * Price sheet layout, inflated once in onCreate; its buttons get their listeners there, and
     * the same view becomes the bottom sheet's content.
     */
    private View alertLayoutPriceSch;
    private Button submitPriceSch, cancelPriceSch;
    String priceAmount;
    private TextView   amountPrice;
    LoaderManager loaderManager;
    private String  hashParameterComfirm, hashParameterCancel;
    private ChangeLanguge changeLanguge;
    private String lan = "en";
    private BottomSheetMenuDialog bottomSheetMenuDialogPriceSch;
    /**
     * Wires the screen in a fixed order: language first so setContentView inflates with it, then
     * toolbar, views, payment spinner, place fragments, car icons, favourite extras and finally
     * the button handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the inflated layout and strings use it;
        // an unset preference yields "" and is passed on unchanged.
        sharedPreferencesLan = getSharedPreferences("language" , Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "");
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_schedule_request);

        // Custom Toolbar
        Toolbar toolbar = findViewById(R.id.schedule_toolbar);

        setSupportActionBar(toolbar);
        // Wrapping the title in an HTML small tag makes the toolbar draw it at a reduced size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+getString(R.string.schedule_title)+"</small>"));
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Only "en" gets the back arrow; any other value, including the "" returned when no
        // language is stored, gets the forward arrow, both tinted with colorPrimaryDark.
        if(lan.equals("en")){
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

        }
        // Opened here because the place listeners, the favourite handling and onResume all read
        // and write the stored source through this field.
        sharedPreferencesSch = getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
        dbManagerPayment = new DBManagerPayment(getApplicationContext());
        dbManager = new DBManager(getApplicationContext());
        // Initialize Views and Variable
        setDate = findViewById(R.id.setDate);
        setTime = findViewById(R.id.setTime);
        twoAwaySwitchSchedual = findViewById(R.id.twoAwaySwitchSchedual);
        setNumberOfRiders = findViewById(R.id.setNumberOfRiders);
        // The rider count starts at 1, the lowest value decrementRiders leaves.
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

        /// *******  Initialize of price alter dialog *****//
        alertLayoutPriceSch = getLayoutInflater().inflate(R.layout.price_dialog, null);
        amountPrice = alertLayoutPriceSch.findViewById(R.id.price);
        submitPriceSch = alertLayoutPriceSch.findViewById(R.id.submitPrice);
        cancelPriceSch = alertLayoutPriceSch.findViewById(R.id.canclPrice);
        //***********Check payment*************************************
        listPaymentAll = dbManagerPayment.selectAllPaymentMethod();
        // Each stored card adds its card name in the order the database returns, and Cash is
        // always appended last; with no cards the spinner holds only Cash, so position 0 maps to
        // COD.
        for(int index = 0 ; index< listPaymentAll.size(); index++){
            listPaymentMethod.add(listPaymentAll.get(index).getCardName());
        }
        listPaymentMethod.add("Cash");
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1,
                listPaymentMethod);
        spinnerPaymentSchedual.setAdapter(adapter);
        spinnerPaymentSchedual.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mapping is by the displayed text, so an entry whose name is exactly "Cash"
                // becomes COD and every other entry becomes CC.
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
        // serverUrl is the base for both /requestCab and /confirm, and tokenDevise is sent and
        // hashed with each of them.
        serverUrl = getResources().getString(R.string.server_url);
        MyToken myToken = new MyToken(this);
        tokenDevise = myToken.getToken();

        // *******Start Google Places Autocomplete Fragment ************
        placeAutocompleteFragmentFrom = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_from);
        // setSearchTextShape needs the fragment's view, which exists here because the fragment is
        // declared in the layout inflated by setContentView.
        setSearchTextShape(placeAutocompleteFragmentFrom, "Start Trip? ");
        placeAutocompleteFragmentFrom.setOnPlaceSelectedListener(new PlaceSelectionListener() {

            @Override
            public void onPlaceSelected(Place place) {
                Toast.makeText(getApplicationContext(), place.getLatLng().toString(), Toast.LENGTH_LONG).show();
                loc_x_from = place.getLatLng().latitude;
                loc_y_from = place.getLatLng().longitude;
                source = new LatLng(loc_x_from, loc_y_from);
                sourceName = (String) place.getName();
                // Storing the source in preferences as well as in fields lets the To listener, the
                // favourite flow and onResume recover it; the coordinates are kept as strings and
                // parsed back with Double.valueOf.
                SharedPreferences.Editor editor = sharedPreferencesSch.edit();
                editor.putString("locPlaceX", loc_x_from.toString());
                editor.putString("locPlaceY", loc_y_from.toString());
                editor.putString("source", source.toString());
                editor.putString("namePlace", sourceName.toString());
                // commit writes synchronously, so the stored source is readable as soon as this
                // listener returns.
                editor.commit();

            }
            @Override
            public void onError(Status status) {
                Toast.makeText(getApplicationContext(), "Error: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        placeAutocompleteFragmentTo = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_to);
        setSearchTextShape(placeAutocompleteFragmentTo, "End Trip? ");
        placeAutocompleteFragmentTo.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Toast.makeText(getApplicationContext(), place.getLatLng().toString(), Toast.LENGTH_LONG).show();
                loc_x_to = place.getLatLng().latitude;
                loc_y_to = place.getLatLng().longitude;
                dest = new LatLng(loc_x_to, loc_y_to);
                destenationName = (String) place.getName();

                // getFrom Information of the first Fragment
                sharedPreferencesSch = getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
                sourceName = sharedPreferencesSch.getString("namePlace", "");
                // no source chosen yet: its coordinates stay unset
                if (!sharedPreferencesSch.getString("locPlaceX", "").equals("")) {
                    loc_x_from = Double.valueOf(sharedPreferencesSch.getString("locPlaceX", ""));
                    loc_y_from = Double.valueOf(sharedPreferencesSch.getString("locPlaceY", ""));
                    source = new LatLng(loc_x_from, loc_y_from);
                }

            }

            // Errors from the destination search are ignored without any message.
            @Override
            public void onError(Status status) {

            }
        });
        // The destination search starts hidden and is shown only once a source exists, by the
        // favourite branches below or by onResume.
        ft = getSupportFragmentManager().beginTransaction();
        ft.hide(placeAutocompleteFragmentTo);
        ft.commit();


        // Initial image for car Type
        berlineSch.setImageResource(R.drawable.ic_berlin_red);
        // The four car icons act as one radio group: each click paints its own icon red, resets
        // the other three and sets carType to BER, VAN, VIP or AIRPORT, which is sent as car_type
        // and included in the hash.
        berlineSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                berlineSch.setImageResource(R.drawable.ic_berlin_red);
                vanSch.setImageResource(R.drawable.ic_van);
                vipSch.setImageResource(R.drawable.ic_vip);
                airportSch.setImageResource(R.drawable.ic_airport);
                carType = "BER";
            }
        });
        vanSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                berlineSch.setImageResource(R.drawable.ic_berlin);
                vanSch.setImageResource(R.drawable.ic_van_red);
                vipSch.setImageResource(R.drawable.ic_vip);
                airportSch.setImageResource(R.drawable.ic_airport);
                carType = "VAN";
            }
        });
        vipSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                berlineSch.setImageResource(R.drawable.ic_berlin);
                vanSch.setImageResource(R.drawable.ic_van);
                vipSch.setImageResource(R.drawable.ic_vip_red);
                airportSch.setImageResource(R.drawable.ic_airport);
                carType = "VIP";
            }
        });

        airportSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                berlineSch.setImageResource(R.drawable.ic_berlin);
                vanSch.setImageResource(R.drawable.ic_van);
                vipSch.setImageResource(R.drawable.ic_vip);
                airportSch.setImageResource(R.drawable.ic_airport_red);
                carType = "AIRPORT";
            }
        });
        //########## selectFavoruitSchedualFrom ##################
        selectFavoruitSchedualFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks this launch with the From extra and nameActivity ScheduleReuestFrom; the
                // To handler below sends To and ScheduleReuestTo instead.
                Intent favoritePlaceActivity = new Intent(getApplicationContext(),FavoritePlaceActivity.class) ;
                favoritePlaceActivity.putExtra("From", "From");
                favoritePlaceActivity.putExtra("nameActivity", "ScheduleReuestFrom");
                startActivity(favoritePlaceActivity);
            }
        });
        // The parcelable is only read when the intent carries extras at all; a missing key still
        // leaves the field null.
        if(getIntent().getExtras() != null) {
            favoritePlaceSch = getIntent().getParcelableExtra("showInformationPlace");
        }
        if(favoritePlaceSch != null){
            // A favourite start replaces the stored source, fills the From field and reveals the
            // destination search. Only source is computed here; loc_x_from and loc_y_from are
            // filled later from the stored strings, for example when a destination is chosen.
            SharedPreferences.Editor editor = sharedPreferencesSch.edit();
            editor.putString("namePlace", favoritePlaceSch.getNameFavorite().toString());
            editor.putString("locPlaceX", favoritePlaceSch.getLoc_x_place().toString());
            editor.putString("locPlaceY", favoritePlaceSch.getLoc_y_place().toString());
            source = new LatLng(Double.valueOf(favoritePlaceSch.getLoc_x_place()), Double.valueOf(favoritePlaceSch.getLoc_y_place()));
            editor.putString("source", source.toString());
            editor.commit();
            placeAutocompleteFragmentFrom.setText(favoritePlaceSch.getNameFavorite());
            ft = getSupportFragmentManager().beginTransaction();
            ft.show(placeAutocompleteFragmentTo);
            ft.commit();
        }

        //########## selectFavoruitSchedualTo ##################

        selectFavoruitSchedualTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built the same way as the From launch, with the class set through setClass
                // instead of the constructor.
                Intent intentTo = new Intent();
                intentTo.putExtra("To", "To");
                intentTo.putExtra("nameActivity", "ScheduleReuestTo");
                intentTo.setClass(getApplicationContext(), FavoritePlaceActivity.class);
                startActivity(intentTo);
            }
        });                                         

        if(getIntent().getExtras() != null) {
            favoritePlaceSchTo = getIntent().getParcelableExtra("showInformationPlaceTo");
        }
        // A favourite destination reveals the To field, reloads the source name and coordinates
        // from preferences and fills both search fields; the destination coordinates come straight
        // from the favourite.
        if(favoritePlaceSchTo != null){
            ft = getSupportFragmentManager().beginTransaction();
            ft.show(placeAutocompleteFragmentTo);
            ft.commit();

            // load the saved source location
            sharedPreferencesSch = getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
            sourceName = sharedPreferencesSch.getString("namePlace", "");
            // no source chosen yet: its coordinates stay unset
            if (!sharedPreferencesSch.getString("locPlaceX", "").equals("")) {
                loc_x_from = Double.valueOf(sharedPreferencesSch.getString("locPlaceX", ""));
                loc_y_from = Double.valueOf(sharedPreferencesSch.getString("locPlaceY", ""));
                source = new LatLng(loc_x_from, loc_y_from);
            }

            // With nothing stored, sourceName is "" and the From field is set to empty text.
            placeAutocompleteFragmentFrom.setText(sourceName.toString());

            loc_x_to = Double.valueOf(favoritePlaceSchTo.getLoc_x_place().toString());
            loc_y_to = Double.valueOf(favoritePlaceSchTo.getLoc_y_place().toString());
            dest = new LatLng(loc_x_to, loc_y_to);
            destenationName = favoritePlaceSchTo.getNameFavorite();
            placeAutocompleteFragmentTo.setText(destenationName.toString());

        }

        // Without a favourite destination, the stored source is loaded into the fields whenever
        // the destination view is already on screen.
        if(favoritePlaceSchTo == null && placeAutocompleteFragmentTo.getView().isShown()){
            // load the saved source location
            sharedPreferencesSch = getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
            sourceName = sharedPreferencesSch.getString("namePlace", "");
            loc_x_from = Double.valueOf(sharedPreferencesSch.getString("locPlaceX", ""));
            loc_y_from = Double.valueOf(sharedPreferencesSch.getString("locPlaceY", ""));
            source = new LatLng(loc_x_from, loc_y_from);
            placeAutocompleteFragmentFrom.setText(sourceName.toString());
        }
        // Set Date For Time Pick Date
        setDate();
        // Set Time Pick Time
        setTime();
        submitSchedule();
        cancelRequest();
        //Price Alter Dilalog
        submitRequestPrice();
        cancelRequestPrice();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as the current activity in the shared AppSettings field.
        AppSettings.currentActivity = ScheduleRequest.this;
        sharedPreferencesSch = getSharedPreferences("locationFromInformation", Context.MODE_PRIVATE);
        sourceName = sharedPreferencesSch.getString("namePlace", "");
        // An empty namePlace hides the destination search and any stored name shows it, so after
        // returning from another screen the To field appears once a source has been saved.
        if(sourceName.equals("")){
            ft = getSupportFragmentManager().beginTransaction();
            ft.hide(placeAutocompleteFragmentTo);
            ft.commit();
        }else if(!sourceName.equals("")){
            ft = getSupportFragmentManager().beginTransaction();
            ft.show(placeAutocompleteFragmentTo);
            ft.commit();
        }
        // Date and time are reset on every resume, not only on first start: today's date as
        // yyyy-MM-dd, and the current time plus 10 * 60000 ms as 24-hour HH:mm, so 14:52 shows as
        // 15:02.
        Date d = Calendar.getInstance().getTime(); // Get Today Date
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = sdf.format(d);
        setDate.setText(strDate);

        Long now = Calendar.getInstance().getTimeInMillis();
        // add 10 minutes to the calendar
        Date afterAddingMins = new Date(now + 10 * 60000);
        SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");
        String strDateTime = sdfs.format(afterAddingMins);
        setTime.setText(strDateTime);


    }
    /**
     * Clears the stored source when leaving, so the next visit starts without one; submit, cancel,
     * the price sheet and a successful quote clear it the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sharedPreferencesSch.edit().clear().commit();
    }
    /**
     * Attaches a date picker, opened preset to today, to the date field.
     */
    public void setDate(){
        setDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                DatePickerDialog datePickerDialog =  new DatePickerDialog(ScheduleRequest.this, R.style.datepicker , new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker reports months 0-based, the same as Calendar.MONTH, so
                        // monthOfYear 2 lands in March and prints as 03. Only year, month and day
                        // are replaced; the time of day stays at now and the pattern drops it.
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.set(Calendar.YEAR, year);
                        selectedCalendar.set(Calendar.MONTH, monthOfYear);
                        selectedCalendar.set(Calendar.DATE, dayOfMonth);
                        String datePattern = "yyyy-MM-dd";
                        // This formatter uses Locale.FRANCE while onResume uses the default
                        // locale; both print the same yyyy-MM-dd shape that is sent as
                        // pickup_date.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern, Locale.FRANCE);
                        String formatDate = simpleDateFormat.format(selectedCalendar.getTime());
                        setDate.setText(formatDate);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }

        });
    }

    /**
     * Attaches a 24-hour time picker, opened at the current hour and minute, to the time field.
     */
    public void setTime(){
        setTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(ScheduleRequest.this, R.style.datepicker, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // %02d pads each part to two digits, so hour 9 and minute 5 give "09:05",
                        // the same HH:mm shape onResume writes.
                        setTime.setText( String.format("%02d:%02d", selectedHour, selectedMinute));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }

        });
    }

    /**
     * Validates the form, signs it with MD5 and posts it to /requestCab; the reply either opens
     * the price sheet or reports a coded failure.
     */
    public void callServiceRequestCabBySchedule(){

        // The rider count is sent as typed; the buttons keep it between 1 and 7, and this method
        // does not check it again.
        String numberOfRiders = setNumberOfRiders.getText().toString();
        String time = setTime.getText().toString() ;
        String date = setDate.getText().toString();
        // The switch is read at submit time, so changes after a failed validation are picked up on
        // the next try.
        switchStateSchedual = twoAwaySwitchSchedual.isChecked();
        if(switchStateSchedual == true){
            stateAway = "1";
        }else{
            stateAway = "0";
        }
        // Date, time and both place names must be non-empty; destenationName also needs the null
        // check because it has no initial value. The coordinates are not checked here.
        if(time.toString().equals("") || date.toString().equals("") || sourceName.toString().equals("")  || destenationName == null || destenationName.toString().equals("")){
            Toast.makeText(getApplicationContext(), "Please Enter All of fields", Toast.LENGTH_LONG).show();

        }else {

            // The digest covers token, riders, source latitude and longitude, destination latitude
            // and longitude, payment, time, date, two-way flag, both names and car type, then the
            // salt, in exactly this order; reordering or changing any part gives a different MD5.
            String hashParameterSource = tokenDevise.toString()+
                    numberOfRiders.toString()+
                    loc_x_from.toString()+
                    loc_y_from.toString()+
                    loc_x_to.toString()+
                    loc_y_to.toString()+
                    payment_method_select.toString()+
                    time.toString()+
                    date.toString()+
                    stateAway.toString()+
                    sourceName.toString()+
                    destenationName.toString()+
                    carType.toString()+"HASH_SALT_PLACEHOLDER";

            MD5EHash hashSource = new MD5EHash();
            String hashParameter = hashSource.MD5(hashParameterSource);
            // The loader is shown before the request and dismissed again on every branch of the
            // callback.
            loaderManager.showStartLoader(ScheduleRequest.this);
            // Sent as form body parameters with a 15 second timeout; the lat parameters carry the
            // x fields and the long parameters the y fields.
            Ion.with(getApplicationContext()) // context
                    .load( serverUrl+"/requestCab") // URL
                    .setTimeout(15000) // time Out 15 Second
                    .setBodyParameter("token" , tokenDevise.toString())
                    .setBodyParameter("nb_riders" , numberOfRiders.toString())
                    .setBodyParameter("loc_long" , loc_y_from.toString())
                    .setBodyParameter("loc_lat" , loc_x_from.toString())
                    .setBodyParameter("dest_lat" , loc_x_to.toString())
                    .setBodyParameter("dest_long" , loc_y_to.toString())
                    .setBodyParameter("pay_method" ,payment_method_select.toString() )
                    .setBodyParameter("pickup_date" , date.toString())
                    .setBodyParameter("pickup_time" , time.toString())
                    .setBodyParameter("two_way" , stateAway.toString() )
                    .setBodyParameter("from_str" , sourceName.toString())
                    .setBodyParameter("dest_str" , destenationName.toString())
                    .setBodyParameter("car_type" ,carType.toString() )
                    .setBodyParameter("hash" , hashParameter.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // do stuff with the result or error
                            if(e ==null){
                                try {
                                    loaderManager.dismissStartLoader();
                                    JSONObject jsonObj = new JSONObject(result.toString());
                                    Log.i("Cabs", jsonObj.toString());
                                    String status = jsonObj.getString("status");

                                    if (status.equals("success")) {
                                        loaderManager.dismissStartLoader();
                                        // prices is formatted with grouping and no decimals, so
                                        // "12500" shows as 12,500 in an English locale and
                                        // "12500.6" rounds to 12,501; text BigDecimal cannot parse
                                        // shows as 0, while the raw string is still stored in the
                                        // request.
                                        priceAmount = jsonObj.getString("prices");
                                        DecimalFormat formatter = new DecimalFormat("#,###,###,###");

                                        BigDecimal val;
                                        try {
                                            val = new BigDecimal(priceAmount.toString());
                                        } catch (NumberFormatException exception) {
                                            val = new BigDecimal("0");
                                        }
                                        String formatted = formatter.format(val);

                                        amountPrice.setText(formatted.toString());
                                        idRequest = jsonObj.getString("req_id");

                                        // The local record keeps source and dest as LatLng strings
                                        // rather than the place names.
                                        newRequestTaxi = new RequestTaxi();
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

                                        // The stored source is cleared as soon as a quote arrives;
                                        // the fields in memory still hold it while the price sheet
                                        // is open.
                                        sharedPreferencesSch.edit().clear().commit();
                                        alterDialogPrice();
                                        Toast.makeText(getApplicationContext(), jsonObj.getString("status").toString(), Toast.LENGTH_LONG).show();

                                    } else if (status.equals("fail")) {

                                        // Codes 1 and 2 close this screen and open the Dashboard,
                                        // code 3 only shows the description, and any other code is
                                        // ignored.
                                        String e_code = jsonObj.getString("e_code");

                                        String e_desc = jsonObj.getString("e_desc");
                                        Log.i("e_codeaaa", e_code.toString());
                                        Log.i("e_descaaa", e_desc.toString());
                                        if (e_code.equals("1")) {
                                            Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                            ScheduleRequest.this.finish();
                                            startActivity(new Intent(getApplicationContext(), Dashboard.class));
                                        } else if (e_code.equals("2")) {
                                            Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                            ScheduleRequest.this.finish();
                                            startActivity(new Intent(getApplicationContext(), Dashboard.class));
                                        }else if (e_code.equals("3")) {
                                            Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (JSONException f) {
                                    // A malformed reply, or one missing status, prices, req_id or
                                    // an error key, ends here with only the loader dismissed.
                                    loaderManager.dismissStartLoader();
                                    f.printStackTrace();
                                }

                            }else{
                                loaderManager.dismissStartLoader();
                                Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                            }

                        }
                    });



        }

    }

    /**
     * Shows the pre-inflated price layout as a bottom sheet that back presses and outside taps
     * cannot dismiss, so the user must press its submit or cancel button.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void alterDialogPrice(){
        bottomSheetMenuDialogPriceSch = new BottomSheetMenuDialog(this);
        bottomSheetMenuDialogPriceSch.setContentView(alertLayoutPriceSch);
        bottomSheetMenuDialogPriceSch.create();
        bottomSheetMenuDialogPriceSch.setCancelable(false);
        bottomSheetMenuDialogPriceSch.show();

    }

    /**
     * The stored source is cleared before validation, so a rejected form keeps its places in the
     * fields, but onResume hides the destination search on the next return.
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
     * Leaving through cancel clears the stored source first, as the back button does.
     */
    public void cancelRequest(){
        cancelSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPreferencesSch.edit().clear().commit();
                ScheduleRequest.this.finish();
            }
        });
    }

    /**
     * Confirms the quoted request: records it locally, then posts req_id and the token, signed
     * with MD5, to /confirm.
     */
    public void submitRequestPrice(){
        submitPriceSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                insertToDB(newRequestTaxi);
                loaderManager.showStartLoader(ScheduleRequest.this);
                // The confirm digest is req_id, then token, then the salt, in that order.
                String hasParameterSch = idRequest.toString() + tokenDevise.toString() + "HASH_SALT_PLACEHOLDER";
                MD5EHash hashS = new MD5EHash();
                hashParameterComfirm = hashS.MD5(hasParameterSch);
                Ion.with(getApplicationContext())
                        .load(serverUrl+"/confirm")
                        .setTimeout(15000)
                        .setBodyParameter("token", tokenDevise.toString())
                        .setBodyParameter("req_id", idRequest.toString())
                        .setBodyParameter("hash", hashParameterComfirm.toString())
                        .asString(Charset.defaultCharset())
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if(e ==null){
                                    try {
                                        loaderManager.dismissStartLoader();
                                        Log.i("RECIVEJSONFROMSERVIER", result.toString());
                                        JSONObject jsonObject = new JSONObject(result.toString());
                                        String status = jsonObject.getString("status");
                                        Log.i("STATus", status.toString());
                                        if (status.equals("success")) {
                                            Toast.makeText(getApplicationContext(), status.toString(), Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(getApplicationContext(), Dashboard.class);
                                            // finishAffinity closes this task's other activities
                                            // too, so the Dashboard starts as the only screen.
                                            ScheduleRequest.this.finishAffinity();
                                            startActivity(intent);
                                            ScheduleRequest.this.finish();
                                        } else if (status.equals("fail")) {
                                            String e_code = jsonObject.getString("e_code");
                                            String e_desc = jsonObject.getString("e_desc");
                                            Log.i("e_codeaaa", e_code.toString());
                                            Log.i("e_descaaa", e_desc.toString());
                                            // Codes 1 and 4 only show the description; any other
                                            // code shows nothing.
                                            if (e_code.equals("1")) {
                                                Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();
                                            } else if (e_code.equals("4")) {
                                                Toast.makeText(getApplicationContext(), e_desc.toString(), Toast.LENGTH_LONG).show();

                                            }
                                        }
                                    }catch (JSONException j){
                                        loaderManager.dismissStartLoader();
                                        j.printStackTrace();

                                    }

                                }else{
                                    loaderManager.dismissStartLoader();
                                    Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                // These run right after the request is queued, before any reply, so the screen
                // closes at once and the callback later works through the application context.
                sharedPreferencesSch.edit().clear().commit();
                ScheduleRequest.this.finish();

            }
        });
    }
    /**
     * Declines the quote by closing the screen; no request goes to the server and newRequestTaxi
     * is not passed to insertToDB.
     */
    public void cancelRequestPrice(){
        cancelPriceSch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharedPreferencesSch.edit().clear().commit();
                ScheduleRequest.this.finish();

            }
        });
    }
    /**
     * Works on the newRequestTaxi field rather than its argument, opening the database around
     * reads of each field and showing a short Insert toast.
     */
    public void insertToDB(RequestTaxi newTaxi){
        RequestTaxi updateRequestTaxi = new RequestTaxi();
        updateRequestTaxi = newRequestTaxi;

        dbManager.open();

        String from = newRequestTaxi.getFrom().toString();
        String to = newRequestTaxi.getTo().toString();
        // twoWay is true when the stored flag is "0", that is for a one-way trip.
        Boolean  twoWay = newRequestTaxi.getTwo_way().equals("0");
        String pay_method= newRequestTaxi.getPay_method();
        String pickup_date = newRequestTaxi.getPickup_Date().toString();
        String pickup_time= newRequestTaxi.getPickup_time().toString();
        String price = newRequestTaxi.getPrice().toString();
        String numberOfRiders = newRequestTaxi.getNumberOfRiders().toString();
        String carType = newRequestTaxi.getCarType().toString();
        String reqId = newRequestTaxi.getReqId().toString();
        Toast.makeText(getApplicationContext(), "Insert" + "............", Toast.LENGTH_SHORT).show();
        dbManager.close();

    }

    /**
     * Styles a place search fragment: limits results to country code LB, sets the hint, text size
     * and colours, and swaps the search icon.
     */
    public void setSearchTextShape(SupportPlaceAutocompleteFragment placeAutocompleteFragment, String Hint){
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setCountry("LB")
                .build();

        // The red background is replaced by the fragment_shap resource at the end of this method,
        // so only the later call stays visible.
        placeAutocompleteFragment.getView().setBackgroundColor(Color.RED);
        placeAutocompleteFragment.setHint(Hint);
        placeAutocompleteFragment.setFilter(typeFilter);
        // The input is looked up by the Places library's own id; text is set to 12sp with fixed
        // ARGB colours for text and hint.
        EditText searchEditText = placeAutocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        searchEditText.setTextColor(Color.parseColor("#ff252525"));
        searchEditText.setHintTextColor(Color.parseColor("#ff858585"));
        // The cast expects the fragment's root to be a LinearLayout whose first child is the
        // search icon; that icon is replaced by ic_my_location.
        LinearLayout rootLayout = (LinearLayout)placeAutocompleteFragment.getView();
        ImageView imagePlaces =  (ImageView)rootLayout.getChildAt(0);
        imagePlaces.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location));
        placeAutocompleteFragment.getView().setBackgroundResource(R.drawable.fragment_shap);

    }
    // Add Riders Schedule Increment
    public void incrementRiders (View view){

        // Reads the riders field by id; text that does not parse, such as an empty field, counts
        // as 1.
        EditText  numberRider = findViewById(R.id.setNumberOfRiders);
        String strNumbeRider = numberRider.getText().toString();
        int numberOfRider = 1 ;
        try {
            numberOfRider = Integer.parseInt(strNumbeRider);

        }catch (Exception e){
            numberOfRider = 1 ;
        }
        // Counts below 7 go up by one, so 6 becomes 7 and 7 stays 7; an unparsable field becomes
        // 2.
        if(numberOfRider < 7){
            numberOfRider = numberOfRider  + 1 ;
        }
        numberRider.setText(""+ numberOfRider);

    }
    // Add Riders Schedule Decrement
    public void decrementRiders (View view){

        // Parses the field the same way as incrementRiders, with 1 as the fallback.
        EditText  numberRider = findViewById(R.id.setNumberOfRiders);
        String strNumbeRider = numberRider.getText().toString();
        int numberOfRider = 1 ;
        try {
            numberOfRider = Integer.parseInt(strNumbeRider);

        }catch (Exception e){
            numberOfRider = 1 ;
        }
        // Counts above 1 go down by one, so 2 becomes 1 and 1 stays 1; a typed 0 or a negative
        // value is written back unchanged.
        if(numberOfRider > 1){
            numberOfRider = numberOfRider  - 1 ;
        }
        numberRider.setText(""+ numberOfRider);

    }



}
