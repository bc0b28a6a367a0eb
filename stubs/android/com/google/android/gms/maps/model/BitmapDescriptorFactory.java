// A stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps SDK), because
// the real one throws until Google Play services has initialised the maps library, and no host here
// has Google Play services. Only the two factories the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor();
    }
}
