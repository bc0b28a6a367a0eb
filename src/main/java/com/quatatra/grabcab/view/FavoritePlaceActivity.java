/*
 * Lists the user's saved favourite places and sends a tapped place to the screen named by the
 * launching intent. onCreate applies the saved language and builds the toolbar. It then loads
 * every place from the place database into an adapter for the ListView and wires a button that
 * opens AddFavoritePlaces. The item click handler reads the launching intent's extras:
 * nameActivity picks the target screen, and the From, To, source and dest extras must carry
 * matching marker values. The chosen FavoritePlace is sent as a Parcelable under a key specific to
 * that screen; if nameActivity is absent or matches no branch, the tap does nothing.
 */
package com.quatatra.grabcab.view;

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

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AdapterPlace;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.DBMangerPlace;
import com.quatatra.grabcab.Utils.FavoritePlace;

import java.util.ArrayList;

public class FavoritePlaceActivity extends AppCompatActivity {
    DBMangerPlace dbMangerPlace;
    private ListView listViewPlace;
    private ArrayList<FavoritePlace> favoritePlaceArrayList;
    private AdapterPlace adapterPlace;
    FavoritePlace favoritePlace;
    private  String lan = "en";
    private SharedPreferences sharedPreferencesLan;
    private ChangeLanguge changeLanguge;
    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.currentActivity = this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        lan = sharedPreferencesLan.getString("lan", "en");
        changeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_favorite_place);

        //Toolbar Code
        Toolbar toolbar = findViewById(R.id.favorite_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.favPlacesTitle) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        //End Code
        if(lan.equals("en")){
            Drawable backButton = getResources().getDrawable(R.drawable.back_button_image);
            backButton.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backButton);
        }
        else {
            Drawable nextButton = getResources().getDrawable(R.drawable.ic_arrow_forward);
            nextButton.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(nextButton);
        }
        //Handel the button to add more places
        Button addFavoritePlacesButton = findViewById(R.id.addFavoritePlace);
        // Starts AddFavoritePlaces without finishing, so this list stays underneath. The list is
        // loaded only in onCreate.
        addFavoritePlacesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addFavoritePlace = new Intent(getApplicationContext(),AddFavoritePlaces.class);
                startActivity(addFavoritePlace);
            }
        });
        listViewPlace = findViewById(R.id.listViewPlace);
        favoritePlaceArrayList = new ArrayList<FavoritePlace>();
        favoritePlace = new FavoritePlace();
        // db conniction
        dbMangerPlace = new DBMangerPlace(getApplicationContext());

        //get saved places from the database.
        favoritePlaceArrayList = dbMangerPlace.selectAllFavoritePlace();
        // The adapter wraps the list returned by selectAllFavoritePlace, so a clicked row's
        // position indexes straight into favoritePlaceArrayList.
        adapterPlace = new AdapterPlace(this, 0, favoritePlaceArrayList);
        // show the item on ListView this is item not item name
        listViewPlace.setAdapter(adapterPlace);
        listViewPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Extras are read at click time from the intent that started this activity. Each
                // one is null when the caller did not set it.
                String nameActvitiy = getIntent().getStringExtra("nameActivity");
                String to = getIntent().getStringExtra("To");
                String from = getIntent().getStringExtra("From");
                String source = getIntent().getStringExtra("source");
                String dest = getIntent().getStringExtra("dest");

                /*
                * nameActvitiy = the caller that opened this screen
                * from = From
                * to = To
                */
                if (nameActvitiy != null){
                    /**
                     * position is a parameter that determines the index of choose item.
                     */

                    if(nameActvitiy.equals("GetCabsAround")){
                        // GetCabsAround needs only nameActivity, and no marker extra is checked.
                        // For example, tapping row 2 sends element 2 of the list as
                        // showInformationPlace.
                        favoritePlace = favoritePlaceArrayList.get(position);

                        Intent sFavoritPlace = new Intent();
                        // The cast requires FavoritePlace to implement Parcelable; otherwise a
                        // ClassCastException is thrown at this point.
                        sFavoritPlace.putExtra("showInformationPlace", (Parcelable) favoritePlace);
                        sFavoritPlace.setClass(getApplicationContext(), GetCabsAround.class);
                        // Each branch starts the target screen and leaves this list open beneath
                        // it.
                        startActivity(sFavoritPlace);
                    }
                    else if(nameActvitiy.equals("ScheduleReuestFrom") && from.equals("From") && to == null){
                        favoritePlace = favoritePlaceArrayList.get(position);

                        Intent sFavoritPlace = new Intent();
                        sFavoritPlace.putExtra("showInformationPlace", (Parcelable) favoritePlace);
                        sFavoritPlace.setClass(getApplicationContext(), ScheduleRequest.class);
                        startActivity(sFavoritPlace);

                    }
                    else if(nameActvitiy.equals("ScheduleReuestTo") && to.equals("To") && from == null){
                        favoritePlace = favoritePlaceArrayList.get(position);

                        Intent sFavoritPlace = new Intent();
                        sFavoritPlace.putExtra("showInformationPlaceTo", (Parcelable) favoritePlace);
                        sFavoritPlace.putExtra("To","To");

                        sFavoritPlace.setClass(getApplicationContext(), ScheduleRequest.class);
                        startActivity(sFavoritPlace);

                    }
                    else if(nameActvitiy.equals("RequestTripSource") && source.equals("source")){
                        favoritePlace = favoritePlaceArrayList.get(position);

                        Intent sFavoritPlace = new Intent();
                        sFavoritPlace.putExtra("showInformationPlaceSource", (Parcelable) favoritePlace);
                        sFavoritPlace.putExtra("source","source");

                        sFavoritPlace.setClass(getApplicationContext(), RequestTrip.class);
                        startActivity(sFavoritPlace);
                    }
                    else if(nameActvitiy.equals("RequestTripDest") && dest.equals("dest")){
                        favoritePlace = favoritePlaceArrayList.get(position);

                        Intent sFavoritPlace = new Intent();
                        sFavoritPlace.putExtra("showInformationPlaceDest", (Parcelable) favoritePlace);
                        sFavoritPlace.putExtra("source","source");

                        sFavoritPlace.setClass(getApplicationContext(), RequestTrip.class);
                        startActivity(sFavoritPlace);
                    }
                }

            }
        });

    }

}
