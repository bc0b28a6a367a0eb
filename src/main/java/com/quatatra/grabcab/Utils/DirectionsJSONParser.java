/*
 * Turns a Directions JSON answer into drawable paths. parse walks routes, legs and steps, hands
 * each step's encoded polyline to decodePoly, and emits one list of lat/lng string maps per route.
 * decodePoly reads values two at a time through decodeValue; each value is a delta added to a
 * running latitude or longitude in units of 0.00001 degrees. Missing legs, steps or polylines are
 * skipped, and a route without any still gets an empty list, so the result keeps one entry per
 * element of routes[].
 */
package com.quatatra.grabcab.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the points of the routes in a Google Directions JSON answer.
 */
public class DirectionsJSONParser {

    public DirectionsJSONParser() { }

    /**
     * One list per route of routes[]; each point is a map with "lat" and "lng" (double strings),
     * decoded from routes[].legs[].steps[].polyline.points in order.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = jObject.optJSONArray("routes");
        // Without a routes array the result is an empty list, not an exception.
        if (jRoutes == null) {
            return routes;
        }
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            JSONArray jLegs = jRoutes.getJSONObject(i).optJSONArray("legs");
            if (jLegs != null) {
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).optJSONArray("steps");
                    if (jSteps == null) {
                        continue;
                    }
                    for (int k = 0; k < jSteps.length(); k++) {
                        JSONObject polyline = jSteps.getJSONObject(k).optJSONObject("polyline");
                        if (polyline == null) {
                            continue;
                        }
                        // getString throws JSONException when a polyline has no points field.
                        List<double[]> points = decodePoly(polyline.getString("points"));
                        for (double[] p : points) {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("lat", Double.toString(p[0]));
                            hm.put("lng", Double.toString(p[1]));
                            path.add(hm);
                        }
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format into {lat, lng} pairs.
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<double[]>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        // The running sums start at 0,0 and carry over the whole string, so each point is relative
        // to the one before it.
        while (index < len) {
            int[] res = decodeValue(encoded, index);
            // A value cut off at the end stops decoding; points already read are kept.
            if (res == null) {
                break;
            }
            lat += res[0];
            index = res[1];
            res = decodeValue(encoded, index);
            if (res == null) {
                break;
            }
            lng += res[0];
            index = res[1];
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }

    /** Returns {value, next index}, or null when the text ends mid-value. */
    private int[] decodeValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            if (index >= encoded.length()) {
                return null;
            }
            // Each character is offset by 63 and carries 5 data bits plus a continuation flag
            // (0x20); 'A' (65) gives b = 2, flag clear, so result is 2.
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // The lowest bit holds the sign: result 2 gives 1, a step of 0.00001 degrees, while '@'
        // gives result 1 and ~0 = -1.
        int value = ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
