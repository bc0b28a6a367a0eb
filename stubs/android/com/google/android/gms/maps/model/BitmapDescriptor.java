// A stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK), because the maps
// library needs Google Play services, which no host here has. An opaque marker image handle: the
// stand-in map lists its markers as text and draws no images, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
