// A stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK), because the real one
// throws until Google Play services has initialised the maps library, and no host here has Google Play
// services. Only the two factories the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }
}
