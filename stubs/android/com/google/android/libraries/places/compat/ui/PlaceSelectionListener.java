// A stand-in for com.google.android.libraries.places.compat.ui.PlaceSelectionListener (Places SDK
// compatibility library), which no registry serves. Written from the app's calls and the public docs.
package com.google.android.libraries.places.compat.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.compat.Place;

/** Told the outcome of a search in a {@link SupportPlaceAutocompleteFragment}. */
public interface PlaceSelectionListener {
    /** The search found a place. */
    void onPlaceSelected(Place place);

    /** The search failed or found nothing; {@code status} says why. */
    void onError(Status status);
}
