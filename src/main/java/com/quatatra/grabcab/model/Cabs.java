/*
 * Holds one cab's identifier, name, current and next coordinates, status and distance, all as
 * strings. It flattens them into a Parcel so that a list of cabs can travel in Intent extras
 * between Activities. writeToParcel and the Parcel constructor move the eight fields in the same
 * fixed order, and CREATOR is what Android calls to rebuild each cab from that stream.
 */
package com.quatatra.grabcab.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cab near the user, as /getCabsAround returns it in cabs[]. Parcelable so the list can go in
 * an Intent's extras.
 */
public class Cabs implements Parcelable {

    private String id;
    private String name;
    private String loc_lat;
    private String loc_long;
    private String next_lat;
    private String next_long;
    private String status;
    private String distance;

    public Cabs() { }

    /** Reads the fields in the order writeToParcel writes them. */
    protected Cabs(Parcel in) {
        // Parcel strings carry no names, so a field added to writeToParcel must be read here at
        // the same position, or every later field shifts.
        id = in.readString();
        name = in.readString();
        loc_lat = in.readString();
        loc_long = in.readString();
        next_lat = in.readString();
        next_long = in.readString();
        status = in.readString();
        distance = in.readString();
    }

    /**
     * Parcelable requires this; getParcelableArrayListExtra uses it to rebuild each cab, and
     * newArray sizes the typed array.
     */
    public static final Creator<Cabs> CREATOR = new Creator<Cabs>() {
        @Override
        public Cabs createFromParcel(Parcel in) {
            return new Cabs(in);
        }

        @Override
        public Cabs[] newArray(int size) {
            return new Cabs[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(loc_lat);
        dest.writeString(loc_long);
        dest.writeString(next_lat);
        dest.writeString(next_long);
        dest.writeString(status);
        dest.writeString(distance);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(String loc_lat) {
        this.loc_lat = loc_lat;
    }

    public String getLoc_long() {
        return loc_long;
    }

    public void setLoc_long(String loc_long) {
        this.loc_long = loc_long;
    }

    public String getNext_lat() {
        return next_lat;
    }

    public void setNext_lat(String next_lat) {
        this.next_lat = next_lat;
    }

    public String getNext_long() {
        return next_long;
    }

    public void setNext_long(String next_long) {
        this.next_long = next_long;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        // Shows only id, name, status and distance, not the coordinates.
        return "Cabs{id=" + id + ", name=" + name + ", status=" + status + ", distance=" + distance + "}";
    }
}
