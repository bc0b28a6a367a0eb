package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quatatra.grabcab.R;

import java.util.ArrayList;

/** Rows of FavoritePlaceActivity: a place's name and its name on Google Maps (layout row_place). */
public class AdapterPlace extends ArrayAdapter<FavoritePlace> {

    /** resource is not used: rows always use R.layout.row_place (callers pass 0). */
    public AdapterPlace(Context context, int resource, ArrayList<FavoritePlace> places) {
        super(context, resource, places);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.row_place, parent, false);
        }
        FavoritePlace place = getItem(position);
        String name = place.getNameFavorite();
        String googleName = place.getNameOnGoogleMap();
        ((TextView) row.findViewById(R.id.rowPlaceName)).setText(name == null ? "" : name);
        ((TextView) row.findViewById(R.id.rowPlaceGoogleName)).setText(googleName == null ? "" : googleName);
        return row;
    }
}
