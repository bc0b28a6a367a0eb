// A stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK), because the maps library
// needs Google Play services, which no host here has. A camera change made by CameraUpdateFactory and
// applied by GoogleMap.moveCamera / animateCamera: a new target, a new zoom, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;   // null: keep the target
    final float zoom;      // NaN: keep the zoom

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
