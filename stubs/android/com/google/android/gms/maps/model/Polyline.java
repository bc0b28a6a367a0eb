// A stand-in for com.google.android.gms.maps.model.Polyline (Google Maps SDK), because the maps library
// needs Google Play services, which no host here has. GoogleMap.addPolyline returns one; the app uses
// none of its methods.
package com.google.android.gms.maps.model;

public final class Polyline {
    /** Made by the stand-in GoogleMap (another package), hence public. */
    public Polyline(PolylineOptions options) {
    }
}
