// A stand-in for com.google.android.libraries.places.compat.Place (Places SDK compatibility library),
// which no registry serves. Written from the app's calls (getName(), getLatLng()) and the public docs.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

/** A place picked in a place search: its id, its name (a String) and its position. */
public interface Place {
    /** An id for this place; the stand-in's ids are derived from the place's position. */
    String getId();

    /** The place's name; always a String, so the app's {@code (String) place.getName()} cast holds. */
    CharSequence getName();

    /** The place's position. */
    LatLng getLatLng();
}
