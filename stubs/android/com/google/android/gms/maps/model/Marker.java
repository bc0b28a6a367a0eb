// A stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK), because the maps library
// needs Google Play services, which no host here has. GoogleMap.addMarker returns one; the app keeps it
// and calls none of its methods.
package com.google.android.gms.maps.model;

public final class Marker {
    /** Made by the stand-in GoogleMap (another package), hence public. */
    public Marker(MarkerOptions options) {
    }
}
