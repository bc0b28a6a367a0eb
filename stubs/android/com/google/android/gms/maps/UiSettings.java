// A stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK), because the maps library
// needs Google Play services, which no host here has. The stand-in map draws no zoom buttons, so the
// one setting the app changes has no visible effect.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
