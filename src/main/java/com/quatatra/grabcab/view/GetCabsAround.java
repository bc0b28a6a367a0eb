/*
 * Shows an optional favourite place and an optional list of nearby cabs, each built only from the
 * Intent extras. Each section is hidden when its extra is absent, so the screen works for either
 * caller. The saved language is applied before the layout is inflated, and it also decides which
 * up-arrow drawable is used.
 */
package com.quatatra.grabcab.view;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quatatra.grabcab.R;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.ChangeLanguge;
import com.quatatra.grabcab.Utils.FavoritePlace;
import com.quatatra.grabcab.model.Cabs;

import java.util.ArrayList;

/**
 * The cabs around the user: extras "cabs" (ParcelableArrayList of Cabs) and "nb" (their count)
 * from Dashboard, and/or "showInformationPlace" (a FavoritePlace) from FavoritePlaceActivity.
 */
public class GetCabsAround extends AppCompatActivity {

    private String lan = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferencesLan = getSharedPreferences("language", MODE_PRIVATE);
        // Defaults to "en" when no language has been saved; it must be applied before
        // setContentView so that the layout's strings use it.
        lan = sharedPreferencesLan.getString("lan", "en");
        ChangeLanguge.changeLan(getApplicationContext(), lan);
        setContentView(R.layout.activity_get_cabs_around);

        Toolbar toolbar = findViewById(R.id.get_cabs_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(R.string.cabs_around_title) + "</small>"));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // "en" uses back_button_image and any other language uses ic_arrow_forward; both are
        // tinted with colorPrimaryDark.
        Drawable upArrow = getResources().getDrawable(lan.equals("en") ? R.drawable.back_button_image : R.drawable.ic_arrow_forward);
        upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);

        // The favourite place, if any.
        View placeLayout = findViewById(R.id.cabsPlaceLayout);
        FavoritePlace place = getIntent().getParcelableExtra("showInformationPlace");
        // Null fields of the place are shown as empty text rather than "null".
        if (place != null) {
            ((TextView) findViewById(R.id.cabsPlaceName)).setText(orEmpty(place.getNameFavorite()));
            ((TextView) findViewById(R.id.cabsPlaceGoogleName)).setText(orEmpty(place.getNameOnGoogleMap()));
            ((TextView) findViewById(R.id.cabsPlaceLocation)).setText(
                    getString(R.string.cabs_place_location, orEmpty(place.getLoc_x_place()), orEmpty(place.getLoc_y_place())));
            placeLayout.setVisibility(View.VISIBLE);
        } else {
            placeLayout.setVisibility(View.GONE);
        }

        // The count and the list of cabs, if any.
        TextView cabsNumber = findViewById(R.id.cabsNumber);
        ListView listViewCabs = findViewById(R.id.listViewCabs);
        ArrayList<Cabs> cabs = getIntent().getParcelableArrayListExtra("cabs");
        if (cabs != null) {
            String nb = getIntent().getStringExtra("nb");
            // The count extra is preferred; without it the list size is used, so three cabs and no
            // "nb" show "3".
            if (nb == null) {
                nb = String.valueOf(cabs.size());
            }
            cabsNumber.setText(getString(R.string.cabs_count, nb));
            ArrayList<String> rows = new ArrayList<String>();
            for (Cabs cab : cabs) {
                // One text row per cab from the cabs_item format, with name, distance and status,
                // and null fields shown as empty text.
                rows.add(getString(R.string.cabs_item, orEmpty(cab.getName()), orEmpty(cab.getDistance()), orEmpty(cab.getStatus())));
            }
            listViewCabs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        } else {
            // Without a cab list, both the count and the list are hidden, leaving only the place
            // section if one was given.
            cabsNumber.setVisibility(View.GONE);
            listViewCabs.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, so the shared static AppSettings.currentActivity names this screen
        // while it is in front.
        AppSettings.currentActivity = this;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up just closes this screen and returns to whichever Activity started it.
        finish();
        return true;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
