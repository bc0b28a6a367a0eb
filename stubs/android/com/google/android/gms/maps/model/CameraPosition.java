// A stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK), because the maps
// library needs Google Play services, which no host here has. The app reads only target.
package com.google.android.gms.maps.model;

/** Where the stand-in map's camera points: its centre and zoom level. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
