// A stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK), because the maps
// library needs Google Play services, which no host here has. The builder calls the app makes, and the
// two getters the stand-in GoogleMap reads to show the marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng latlng) {
        this.position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
