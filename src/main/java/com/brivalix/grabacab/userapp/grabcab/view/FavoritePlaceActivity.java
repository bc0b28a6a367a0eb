/*
 * Lists the user's saved favorite places and passes a chosen one on to the screen that asked for
 * it. onCreate applies the stored language, sets up the toolbar, loads every place from
 * DBMangerPlace into a ListView backed by AdapterPlace, and opens AddFavoritePlaces from a button.
 * The item click handler reads the extras this activity was launched with to pick the target:
 * GetCabsAround, ScheduleRequest for a pickup or drop-off, or RequestTrip for a source or
 * destination. The clicked FavoritePlace travels as a Parcelable extra, and its key differs per
 * case.
 */
package com.brivalix.grabacab.userapp.grabcab.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivalix.grabacab.userapp.grabcab.R;
import com.brivalix.grabacab.userapp.grabcab.Utils.AdapterPlace;
import com.brivalix.grabacab.userapp.grabcab.Utils.AppSettings;
import com.brivalix.grabacab.userapp.grabcab.Utils.ChangeLanguge;
import com.brivalix.grabacab.userapp.grabcab.Utils.DBMangerPlace;
import com.brivalix.grabacab.userapp.grabcab.Utils.FavoritePlace;

import java.util.ArrayList;

public class FavoritePlaceActivity extends AppCompatActivity {


    private ArrayList<FavoritePlace> favoritePlaceArrayList;
    private ListView listViewPlace;
    DBMangerPlace dbMangerPlace;
    private AdapterPlace adapterPlace;
    FavoritePlace favoritePlace;
    private SharedPreferences sharedPreferencesLan;
    private String lan = "en";
    private ChangeLanguge changeLanguge;

    /**
     * Stores this activity in the static AppSettings.currentActivity every time it returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity= this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", Context.MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(),lan);
        setContentView(R.layout.activity_favorite_place);

        Toolbar toolbar = findViewById(R.id.favorite_toolbar);
        setSupportActionBar(toolbar);
        String text = getString(R.string.favPlacesTitle);
        String sml = "<small>";
        String close_sml = "</small>";
        getSupportActionBar().setTitle(Html.fromHtml(sml + text + close_sml));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Only "en" gets back_button_image, and any other language gets ic_arrow_forward. Both are
        // tinted colorPrimaryDark with SRC_ATOP.
        if (lan.equals("en")) {
            Drawable upArrow = getResources().getDrawable(R.drawable.back_button_image);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_forward);
            upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        final Button addFavoritePlace = findViewById(R.id.addFavoritePlace);
        // Opens AddFavoritePlaces on top of this screen without finishing it. The list below is
        // filled only in onCreate and is not reloaded by onResume.
        addFavoritePlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddFavoritePlaces.class);
                startActivity(intent);
            }
        });


            listViewPlace = findViewById(R.id.listViewPlace);

            favoritePlaceArrayList = new ArrayList<>();
            favoritePlace = new FavoritePlace();

            dbMangerPlace = new DBMangerPlace(getApplicationContext());

            // The adapter is built over the list returned here, and click positions index into
            // this same list. Rows and positions therefore refer to the same entries.
            favoritePlaceArrayList = dbMangerPlace.selectAllFavoritePlace();


        adapterPlace = new AdapterPlace(this, 0, favoritePlaceArrayList);
        listViewPlace.setAdapter(adapterPlace);

        listViewPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // All five extras come from the intent that launched this activity, not from the
                // clicked row. Any extra the caller did not send reads as null.
                String getNameActivity = getIntent().getStringExtra("nameActivity");
                String getTo = getIntent().getStringExtra("To");
                String getFrom = getIntent().getStringExtra("From");

                String getSource = getIntent().getStringExtra("source");
                String getDestination = getIntent().getStringExtra("dest");

                // If nameActivity is null, or names none of the branches below, the click does
                // nothing.
                if (getNameActivity != null) {
                    // GetCabsAround needs no other extra, and the place goes under
                    // "showInformationPlace".
                    if (getNameActivity.equals("GetCabsAround")) {
                        favoritePlace = favoritePlaceArrayList.get(position);
                        Intent intent = new Intent();
                        // This cast requires FavoritePlace to implement Parcelable. Each branch
                        // starts the target with startActivity rather than returning a result.
                        intent.putExtra("showInformationPlace", (Parcelable) favoritePlace);
                        intent.setClass(getApplicationContext(), GetCabsAround.class);
                        startActivity(intent);
                    }else if (getNameActivity.equals("ScheduleReuestFrom") && getFrom.equals("From") && getTo == null) {
                        favoritePlace = favoritePlaceArrayList.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("showInformationPlace", (Parcelable) favoritePlace);
                        intent.setClass(getApplicationContext(), ScheduleRequest.class);
                        startActivity(intent);
                    } else if (getNameActivity.equals("ScheduleReuestTo") && getTo.equals("To") && getFrom == null) {
                        favoritePlace = favoritePlaceArrayList.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("showInformationPlaceTo", (Parcelable) favoritePlace);
                        intent.putExtra("To", "To");
                        intent.setClass(getApplicationContext(), ScheduleRequest.class);
                        startActivity(intent);
                    } else if (getNameActivity.equals("RequestTripSource") && getSource.equals("source")) {
                        favoritePlace = favoritePlaceArrayList.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("showInformationPlaceSource", (Parcelable) favoritePlace);
                        intent.putExtra("source", "source");
                        intent.setClass(getApplicationContext(), RequestTrip.class);
                        startActivity(intent);
                    }  else if (getNameActivity.equals("RequestTripDest") && getDestination.equals("dest")) {
                        favoritePlace = favoritePlaceArrayList.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("showInformationPlaceDest", (Parcelable) favoritePlace);
                        intent.putExtra("source", "source");
                        intent.setClass(getApplicationContext(), RequestTrip.class);
                        startActivity(intent);
                    }
                }
            }
        });



    }
}
