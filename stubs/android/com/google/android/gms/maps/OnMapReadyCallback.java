// A stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps SDK), because the maps
// library needs Google Play services, which no host here has.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
