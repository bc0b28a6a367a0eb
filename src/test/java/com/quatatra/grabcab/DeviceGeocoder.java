/*
 * Replaces android.location.Geocoder for the app and the tests with lookups over one static list
 * of addresses. Tests add places with know, and AppTest empties the list before each test. A name
 * lookup returns every address whose feature name contains the query, and a position lookup
 * returns the nearest address.
 */
package com.quatatra.grabcab;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder (a shadow of android.location.Geocoder for the launcher and the tests): it knows the
 * addresses added with {@link #know}, finds them by name and answers a position with the nearest one.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Shared by every Geocoder instance; tests may also add addresses directly, including ones
     * without a feature name.
     */
    static final List<Address> KNOWN = new ArrayList<>();

    public static void know(String name, double lat, double lng) {
        Address a = new Address(Locale.getDefault());
        a.setFeatureName(name);
        a.setAddressLine(0, name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        KNOWN.add(a);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> found = new ArrayList<>();
        for (Address a : KNOWN) {
            // Matching is a case-insensitive substring test against the trimmed query, in
            // insertion order, stopping once max results are found.
            if (found.size() < max && a.getFeatureName().toLowerCase(Locale.ROOT).contains(name.trim().toLowerCase(Locale.ROOT))) {
                found.add(a);
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lng, int max) {
        List<Address> found = new ArrayList<>();
        Address nearest = null;
        for (Address a : KNOWN) {
            // Distance is plain Euclidean in degrees of latitude and longitude; on a tie the
            // earlier address stays nearest.
            if (nearest == null || Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)
                    < Math.hypot(nearest.getLatitude() - lat, nearest.getLongitude() - lng)) {
                nearest = a;
            }
        }
        // Returns an empty list when nothing is known or max is zero.
        if (nearest != null && max > 0) found.add(nearest);
        return found;
    }
}
