/*
 * Holds one saved place as four strings and carries it between screens through a Parcel. The
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them.
 * DBMangerPlace fills instances through the setters, and AdapterPlace reads them through the
 * getters.
 */
package com.quatatra.grabcab.Utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place the user saved: its label, its name on Google Maps, and latitude/longitude as decimal
 * strings. Parcelable so it can go in Intent extras.
 */
public class FavoritePlace implements Parcelable {

    private String nameFavorite;
    private String nameOnGoogleMap;
    private String loc_x_place;
    private String loc_y_place;

    /**
     * Leaves every field null until a setter is called.
     */
    public FavoritePlace() { }

    public FavoritePlace(String nameFavorite, String nameOnGoogleMap, String loc_x_place, String loc_y_place) {
        this.nameFavorite = nameFavorite;
        this.nameOnGoogleMap = nameOnGoogleMap;
        this.loc_x_place = loc_x_place;
        this.loc_y_place = loc_y_place;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected FavoritePlace(Parcel in) {
        nameFavorite = in.readString();
        nameOnGoogleMap = in.readString();
        loc_x_place = in.readString();
        loc_y_place = in.readString();
    }

    /**
     * Used by the platform to rebuild an instance from a Parcel and to create typed arrays.
     */
    public static final Creator<FavoritePlace> CREATOR = new Creator<FavoritePlace>() {
        @Override
        public FavoritePlace createFromParcel(Parcel in) {
            return new FavoritePlace(in);
        }

        @Override
        public FavoritePlace[] newArray(int size) {
            return new FavoritePlace[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding or reordering a field here needs the same change in FavoritePlace(Parcel), or
        // values shift into the wrong fields.
        dest.writeString(nameFavorite);
        dest.writeString(nameOnGoogleMap);
        dest.writeString(loc_x_place);
        dest.writeString(loc_y_place);
    }

    public String getNameFavorite() {
        return nameFavorite;
    }

    public void setNameFavorite(String nameFavorite) {
        this.nameFavorite = nameFavorite;
    }

    public String getNameOnGoogleMap() {
        return nameOnGoogleMap;
    }

    public void setNameOnGoogleMap(String nameOnGoogleMap) {
        this.nameOnGoogleMap = nameOnGoogleMap;
    }

    public String getLoc_x_place() {
        return loc_x_place;
    }

    public void setLoc_x_place(String loc_x_place) {
        this.loc_x_place = loc_x_place;
    }

    public String getLoc_y_place() {
        return loc_y_place;
    }

    public void setLoc_y_place(String loc_y_place) {
        this.loc_y_place = loc_y_place;
    }

    @Override
    public String toString() {
        // Returns only the label, which is null when none was set.
        return nameFavorite;
    }
}
