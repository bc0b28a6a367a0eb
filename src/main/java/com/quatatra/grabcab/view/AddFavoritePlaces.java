/*
 * Lets the user choose a place and save it under a name as a favorite. A place comes either from
 * the Places autocomplete box, limited to country "LB", or from a tap on the map. Both paths set
 * loc_x_favorite and loc_y_favorite (latitude and longitude as text) and
 * nameFavoritePlaceOnGoogle. The Add button requires that name and the typed name before it
 * inserts a row through DBMangerPlace and opens FavoritePlaceActivity. When the map is ready, the
 * GPS position is read, and the first time the camera goes idle it moves there at zoom 15.
 */
package com.quatatra.grabcab.view;

import android.Manifest;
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

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBMangerPlace;
import com.quatatra.grabcab.Utils.GPSTracker;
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

public class AddFavoritePlaces extends AppCompatActivity implements

        OnMapReadyCallback,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraIdleListener {
    /**
     * Starts as "en" and is replaced in onCreate by the "lan" value stored in the "language"
     * preferences.
     */
    private String lan ="en";
    private SharedPreferences sharedPreferencesLan;
    /**
     * Set only on the autocomplete path; a map tap does not update it.
     */
    LatLng favoritePlaceLatLng;
   /**
    * Stays "" until a place is picked; the Add button treats "" as no place chosen.
    */
   String nameFavoritePlaceOnGoogle ="";
    DBMangerPlace dbMangerPlace;
    EditSpinner addNameFavoritePlace;
    /**
     * Read once in onCreate, before the user types anything; the click handler reads the field's
     * text afresh instead.
     */
    String nameFavoritePlace = null;
    private ChangeLanguge changeLanguge;

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as current in the shared AppSettings field each time it comes to the
        // foreground.
        AppSettings.currentActivity = this;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        // Applied before setContentView, so the chosen language is in place when the layout is
        // inflated.
        changeLanguge.changeLan(getApplicationContext(), lan);
        
        setContentView(R.layout.activity_add_favorite_places);

        Toolbar toolbar = findViewById(R.id.fav_places_add_toolbar);
        setSupportActionBar(toolbar);


        // The title text is wrapped in a small tag so it renders at a reduced size.
        getSupportActionBar().setTitle(Html.fromHtml("<small>"+getString(R.string.fav_places_add_title)+"</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // "en" gets the back-arrow icon and any other saved code gets the forward-arrow icon; both
        // are tinted colorPrimaryDark.
        if (lan.equals("en")) { // Multi-language layout changing
            Drawable drawable = getResources().getDrawable(R.drawable.back_button_image);
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);

        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_forward);
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }


        // getMapAsync returns at once; mMap stays null until onMapReady is called.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFavouritPlace);
        mapFragment.getMapAsync(this);

        addNameFavoritePlace = findViewById(R.id.addNameFavoritePlace);
        AddPlaceFavoriteBtn = findViewById(R.id.AddPlaceFavoriteBtn);

        // DB helper used to store the new favorite place
        dbMangerPlace = new DBMangerPlace(getApplicationContext());

        addNameFavoritePlace = findViewById(R.id.addNameFavoritePlace);
        // Fixed suggestions shown in the name spinner's dropdown; the user may still type any
        // other name.
        String[] namePlaceSuggest = {"Home","Work","Bank", "Office", "University"};

        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1, namePlaceSuggest);
        addNameFavoritePlace.setAdapter(adapter);

        // Restricts autocomplete results to places in the country with code "LB".
        AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry("LB").build();

        placeAutocompleteFragmentFavoritePlace = (SupportPlaceAutocompleteFragment)
                getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_favorite_place);
        placeAutocompleteFragmentFavoritePlace.getView().setBackgroundColor(Color.RED);
        placeAutocompleteFragmentFavoritePlace.setHint("Search your place... ");
        placeAutocompleteFragmentFavoritePlace.setFilter(filter);

        EditText etPlace = placeAutocompleteFragmentFavoritePlace.getView().findViewById(R.id.places_autocomplete_search_input);
        etPlace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        etPlace.setTextColor(Color.parseColor("#ff252525"));
        etPlace.setHintTextColor(Color.parseColor("#ff858585"));
        // Assumes the fragment's root view is a LinearLayout whose first child is its icon; a
        // different layout in the library would make this cast fail.
        ImageView ivPlace =(ImageView)((LinearLayout)placeAutocompleteFragmentFavoritePlace.getView()).getChildAt(0);
        ivPlace.setImageDrawable(getResources().getDrawable(R.drawable.ic_my_location));

        // Set up the autocomplete fragment for Favorite Place .
        placeAutocompleteFragmentFavoritePlace.getView().setBackgroundResource(R.drawable.fragment_shap);
        placeAutocompleteFragmentFavoritePlace.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Clearing first keeps only one marker on the map, the one for the newest
                // selection.
                mMap.clear();
                // Latitude goes to loc_x and longitude to loc_y as decimal text; for example, a
                // latitude of 33.89 is stored as "33.89".
                loc_x_favorite = String.valueOf(place.getLatLng().latitude);
                loc_y_favorite = String.valueOf(place.getLatLng().longitude);
                //create marker on the map

                favoritePlaceLatLng = new LatLng(place.getLatLng().latitude,
                        place.getLatLng().longitude);
                marker = mMap.addMarker(new MarkerOptions().position(favoritePlaceLatLng).title("Place"));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(favoritePlaceLatLng));

                nameFavoritePlaceOnGoogle = (String) place.getName();

                // Google's place name fills the name field only when it is empty, so a name the
                // user already typed is kept.
                if (addNameFavoritePlace.getText().toString().equals("")) {
                    addNameFavoritePlace.setText(nameFavoritePlaceOnGoogle);
                }

            }

            @Override
            public void onError(Status status) {
                Toast.makeText(getApplicationContext(),"Error: "+status.toString(),Toast.LENGTH_SHORT).show();
            }
        });


        nameFavoritePlace = addNameFavoritePlace.getText().toString();

        AddPlaceFavoriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks in turn: a place must be chosen (its name is non-empty) and the
                // user's name field must not be empty; either failure shows the same toast and
                // saves nothing.
                if(nameFavoritePlaceOnGoogle.toString().equals("")){

                    Toast.makeText(getApplicationContext(),R.string.please_enter_all_of_fields,Toast.LENGTH_LONG).show();

                }else if(addNameFavoritePlace.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),R.string.please_enter_all_of_fields,Toast.LENGTH_LONG).show();

                }
                else {
                    // The helper is opened before inserting; the arguments are the user's name,
                    // Google's name, latitude and longitude in that order.
                    dbMangerPlace.open();
                    dbMangerPlace.insertToPlace(addNameFavoritePlace.getText().toString(), nameFavoritePlaceOnGoogle.toString(), loc_x_favorite.toString(),
                            loc_y_favorite.toString());
                    Toast.makeText(getApplicationContext(), R.string.add_favorite_place_successful, Toast.LENGTH_LONG).show();


                        Intent startActivityIntent= new Intent(AddFavoritePlaces.this, FavoritePlaceActivity.class);
                        // With CLEAR_TOP, an existing FavoritePlaceActivity in the task is brought
                        // forward and the activities above it are closed; finish then ends this
                        // screen.
                        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startActivityIntent);
                        finish();
                }
                }
        });

    }
    String loc_x_favorite;
    String loc_y_favorite;

    private GPSTracker gpsTracker;
    Button AddPlaceFavoriteBtn;
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private SupportPlaceAutocompleteFragment placeAutocompleteFragmentFavoritePlace;
    private LatLng current;
    Marker marker;
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);

        // Stays at 0,0 when the GPS tracker cannot give a location, so the first camera move then
        // goes to latitude 0, longitude 0.
        Double latitude = new Double(0);
        Double longitude = new Double(0);
        gpsTracker = new GPSTracker(AddFavoritePlaces.this);
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        }
        current = new LatLng(latitude, longitude);

        enableMyLocationIfPermitted();
        View locationButton = ((View) findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // The top-alignment rule is first reset to 0 and then set to TRUE; the top margin of 800
        // is in raw pixels, so the gap varies with screen density.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.setMargins(0, 800, 0, 0);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // Users cannot zoom out past level 5.
        mMap.setMinZoomPreference(5.0f);
        // Registered last, so the first camera idle after setup runs the one-time move in
        // onCameraIdle.
        mMap.setOnCameraIdleListener(this);



    }
    /**
     * True until the first camera idle, after which that one-time move never runs again.
     */
    boolean flag = true;

    @Override
    public void onCameraIdle() {
        // The first time the camera stops it is moved to the start position at zoom 15; after that
        // the user's pans and picks stay where they are.
        if (flag) {
            flag = false;
            mMap.moveCamera(CameraUpdateFactory.newLatLng(current));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        }
    }
    /**
     * Enables the my-location layer only if fine-location permission is already held when this
     * runs; otherwise it just asks for it.
     */
    private void enableMyLocationIfPermitted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,}, LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
       // Map-tap path: replaces any marker and stores the tapped coordinates, but does not fill
       // the name field or favoritePlaceLatLng.
       mMap.clear();
       mMap.addMarker(new MarkerOptions()
               .position(point));
       loc_x_favorite = String.valueOf(point.latitude);
       loc_y_favorite = String.valueOf(point.longitude);
        // Can be "" when reverse geocoding finds nothing or fails, and then the Add button refuses
        // to save.
        nameFavoritePlaceOnGoogle = getAddress(point);
        Toast.makeText(this, " location:\n" + point.longitude + point.latitude+"  ,"+nameFavoritePlaceOnGoogle.toString() , Toast.LENGTH_LONG).show();
    }
    /**
     * Reverse-geocodes the point, asking for at most one result, and returns that address's
     * feature name. It returns "" when there is no result, when an IOException occurs (its message
     * is shown as a toast) or when the feature name is null.
     */
    public String getAddress(LatLng latLng){

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        String locationName = "";
        try {
            addresses = geocoder.getFromLocation(latLng.latitude,latLng.longitude, 1);
            if (addresses.size() > 0 ) {
                Address returnedAddress = addresses.get(0);
                locationName=addresses.get(0).getFeatureName();
                Log.v("IGA", "Address" + locationName);
            }
        }
        catch (IOException e){
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();

        }
        // Turns a null feature name into "", so callers can call equals on the result without a
        // null check.
        return locationName == null ? "" : locationName;
    }


}
