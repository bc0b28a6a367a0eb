package com.quatatra.grabcab.Utils;

/**
 * The user's current location. Only held as a field by Dashboard.
 */
public class CurrentLocation {

    public CurrentLocation() { }
}
