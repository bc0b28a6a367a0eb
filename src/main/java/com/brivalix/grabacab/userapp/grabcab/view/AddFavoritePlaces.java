/*
 * Lets the user pick a location, give it a name and save it through DBMangerPlace. A location
 * comes either from the Places autocomplete widget or from a tap on the Google map. Both paths
 * clear the map to show a single marker and set loc_x_favorite and loc_y_favorite (latitude and
 * longitude as strings) together with nameFavoritePlaceOnGoogle. The map arrives asynchronously in
 * onMapReady, and the camera is centered on the GPS position at the first camera-idle event. The
 * save button checks that both names are present, inserts the row and starts
 * FavoritePlaceActivity.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBMangerPlace;
import com.brivalix.grabacab.userapp.grabcab.Utils.GPSTracker;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener;
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment;
import com.reginald.editspinner.EditSpinner;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddFavoritePlaces extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener {
    private ChangeLanguge changeLanguge;
    /**
     * Holds only the marker added by an autocomplete selection; map taps add markers without
     * storing them.
     */
    Marker marker;
    EditSpinner addNameFavoritePlace;
    Button AddPlaceFavoriteBtn;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    LatLng favoritePlaceLatLng;
    String loc_x_favorite, loc_y_favorite;
    /**
     * Starts empty, and the save button treats empty as no location chosen. Both selection paths
     * set it together with the two coordinate strings.
     */
    String nameFavoritePlaceOnGoogle = "";
    String nameFavoritePlace = null;
    DBMangerPlace dbMangerPlace;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private GPSTracker gpsTracker;
    /**
     * Position captured once in onMapReady, or 0,0 when GPSTracker reports no location.
     */
    private LatLng current;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentFavoritePlace;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";

    @Override
    protected void onResume() {
        super.onResume();
        // Sets AppSettings.currentActivity to this screen on every resume, so it points at the
        // screen that set it most recently.
        AppSettings.currentActivity = AddFavoritePlaces.this;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language code defaults to "en". changeLan runs before setContentView, so any locale
        // it applies is in effect when the layout and its strings are inflated.
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);


        setContentView(R.layout.activity_add_favorite_places);


        Toolbar toolbar = findViewById(R.id.fav_places_add_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.fav_places_add_title) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Only "en" gets the back arrow; every other language code uses the forward arrow. Both
        // are tinted with colorPrimaryDark.
        if (lan.equals("en")) {
            final Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

        }

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFavouritPlace);
        // getMapAsync returns at once, and mMap stays null until onMapReady is called.
        mapFragment.getMapAsync(this);

        addNameFavoritePlace = findViewById(R.id.addNameFavoritePlace);
        AddPlaceFavoriteBtn = findViewById(R.id.AddPlaceFavoriteBtn);
        dbMangerPlace = new DBMangerPlace(getApplicationContext());
        addNameFavoritePlace = findViewById(R.id.addNameFavoritePlace);
        // Fixed name suggestions offered by the EditSpinner; the user can still type any other
        // name.
        String[] suggestions = new String[]{
                "Home",
                "Work",
                "Bank",
                "Office",
                "University"
        };
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(AddFavoritePlaces.this,
                        android.R.layout.simple_list_item_1, suggestions);
        addNameFavoritePlace.setAdapter(adapter);

        // Limits autocomplete predictions to the single country code passed to setCountry.
        AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
                .setCountry("LB")
                .build();

        placeAutocompleteFragmentFavoritePlace = (SupportPlaceAutocompleteFragment) getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_favorite_place);


        placeAutocompleteFragmentFavoritePlace.getView().setBackgroundColor(Color.RED);
        placeAutocompleteFragmentFavoritePlace.setHint("Search your place... ");
        placeAutocompleteFragmentFavoritePlace.setFilter(autocompleteFilter);

        EditText textView = placeAutocompleteFragmentFavoritePlace.getView().findViewById(R.id.places_autocomplete_search_input);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
        textView.setTextColor(Color.parseColor("#ff252525"));
        textView.setHintTextColor(Color.parseColor("#ff858585"));

        LinearLayout linearLayout = (LinearLayout) placeAutocompleteFragmentFavoritePlace.getView();
        // Assumes the first child of the autocomplete view is its icon ImageView; the cast throws
        // if the widget's layout differs.
        ImageView imageView = (ImageView) linearLayout.getChildAt(0);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location));
        // change the background of the widget
        placeAutocompleteFragmentFavoritePlace.getView().setBackgroundResource(R.drawable.fragment_shap);

        placeAutocompleteFragmentFavoritePlace.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Uses mMap, which is assigned in onMapReady. Clearing first removes the marker
                // from an earlier tap or selection, so only one is shown.
                mMap.clear();
                loc_x_favorite = String.valueOf(place.getLatLng().latitude);
                loc_y_favorite = String.valueOf(place.getLatLng().longitude);
                favoritePlaceLatLng = new LatLng(place.getLatLng().latitude,
                        place.getLatLng().longitude);

                marker = mMap.addMarker(new MarkerOptions()
                        .position(favoritePlaceLatLng)
                        .title("Place"));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(favoritePlaceLatLng));

                nameFavoritePlaceOnGoogle = (String) place.getName();
                // The Google name fills the name field only when that field is empty. A name the
                // user typed first, such as "Work", is kept, while the place name is still stored
                // separately in nameFavoritePlaceOnGoogle.
                if (addNameFavoritePlace.getText().toString().equals("")) {
                    addNameFavoritePlace.setText(nameFavoritePlaceOnGoogle);
                }


            }

            @Override
            public void onError(Status status) {
                Toast.makeText(getApplicationContext(), "Error: " + status.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        nameFavoritePlace = addNameFavoritePlace.getText().toString();

        AddPlaceFavoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nameFavoritePlaceOnGoogle means no location has been chosen yet. Both
                // paths set it together with loc_x_favorite and loc_y_favorite, so passing this
                // check means both coordinates were assigned. A map tap whose reverse geocode
                // finds nothing resets it to empty, so that point cannot be saved.
                if (nameFavoritePlaceOnGoogle.toString().equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.please_enter_all_of_fields, Toast.LENGTH_LONG).show();
                } else if (addNameFavoritePlace.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.please_enter_all_of_fields, Toast.LENGTH_LONG).show();
                } else {
                    // Opens the database before inserting. The row holds the user's name, the
                    // Google name, latitude and longitude, in that order.
                    dbMangerPlace.open();
                    dbMangerPlace.insertToPlace(addNameFavoritePlace.getText().toString(), nameFavoritePlaceOnGoogle.toString(), loc_x_favorite.toString(), loc_y_favorite.toString());

                    Toast.makeText(getApplicationContext(), R.string.add_favorite_place_successful, Toast.LENGTH_LONG).show();
                    Intent listFavorite = new Intent(getApplicationContext(), FavoritePlaceActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing FavoritePlaceActivity in the task
                    // to the top and closes the activities above it. finish() then removes this
                    // screen as well.
                    listFavorite.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(listFavorite);
                    finish();


                }

            }


        });


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        // These defaults stay at 0.0 when canGetLocation is false, so current then becomes 0,0.
        Double latitude = new Double(0.0);
        Double logitude = new Double(0.0);

        gpsTracker = new GPSTracker(AddFavoritePlaces.this);
        if (gpsTracker.canGetLocation()) {

            latitude = gpsTracker.getLatitude();
            logitude = gpsTracker.getLongitude();


        }
        current = new LatLng(latitude, logitude);
        // Called here, after mMap is assigned, so the granted branch can enable the my-location
        // layer.
        enableMyLocationIfPermitted();
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // position at the top, pushed down by a top margin
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // setMargins takes pixels, so the 800 offset is not scaled by screen density.
        rlp.setMargins(0, 800, 0, 0);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Zoom levels below 5 are refused, which limits how far the user can zoom out.
        mMap.setMinZoomPreference(5.0f);
        // Registered last, so the first idle event after setup runs the one-time recentering in
        // onCameraIdle.
        mMap.setOnCameraIdleListener(this);


    }
    /**
     * True until the first camera-idle event; onCameraIdle clears it so the recentering happens
     * once.
     */
    boolean flag = true;

    @Override
    public void onCameraIdle() {
        // Only the first idle event moves the camera to current at zoom 15; flag is then
        // cleared, so later pans by the user are kept.
        if (flag) {
            flag = false;
            mMap.moveCamera(CameraUpdateFactory.newLatLng(current));
            // The zoom animation itself ends in another idle event. flag is already false by then,
            // so the camera is not recentered again.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15F));
        }
    }

    /**
     * When the fine-location permission is missing, this only asks for it and leaves the location
     * layer off. When the permission is granted, it enables the layer if the map is ready.
     */
    private void enableMyLocationIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION
            },
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Each tap replaces the previous marker and location; unlike the autocomplete marker, this
        // one has no title.
        mMap.clear();
        mMap.addMarker(new MarkerOptions()
                .position(latLng));
        loc_x_favorite = String.valueOf(latLng.latitude);
        loc_y_favorite = String.valueOf(latLng.longitude);
        // Reverse-geocodes the tapped point; an empty result leaves the save button refusing until
        // another location is chosen.
        nameFavoritePlaceOnGoogle = getAddress(latLng);

        Toast.makeText(this, " location:\n" + latLng.longitude + latLng.latitude + "  ," + nameFavoritePlaceOnGoogle.toString(), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the feature name of the first geocoder match. It returns "" when there is no match,
     * the match has no feature name, or the lookup throws IOException.
     */
    public String getAddress(LatLng latLng) {
        String address = "";
        // The feature name comes back in the device's default locale.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());


        try {


            // Asks for at most one match, and the call runs synchronously on the calling thread.
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);


            if (addresses.size() > 0) {

                Address fetchedAddress = addresses.get(0);
                address = addresses.get(0).getFeatureName();


                Log.v("IGA", "Address" + address);

            }

        } catch (IOException e) {

            e.printStackTrace();
            // Besides printing the stack trace, the IOException message is shown in a toast, and
            // the method falls through to return the empty string.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

        }


        return address == null ? "" : address;

    }

}
