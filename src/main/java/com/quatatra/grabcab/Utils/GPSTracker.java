package com.quatatra.grabcab.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.quatatra.grabcab.R;

/**
 * The device's last known location, from the GPS or the network provider (the newer of the two).
 * When both providers are off and the context is an activity, offers to open the location
 * settings; isFromSetting is then true until the caller handles the return.
 */
public class GPSTracker {

    private static final String TAG = "GPSTracker";

    /** Set when the user was sent to the location settings; the caller resets it. */
    public static boolean isFromSetting = false;

    private final Context mContext;
    private boolean canGetLocation = false;
    private double latitude = 0;
    private double longitude = 0;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean gpsEnabled = isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER);
        boolean networkEnabled = isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            showSettingsAlert();
            return;
        }
        if (!hasLocationPermission()) {
            return;
        }
        Location location = null;
        try {
            if (gpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (networkEnabled) {
                Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null || (network != null && network.getTime() > location.getTime())) {
                    location = network;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "No last known location", e);
            location = null;
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            canGetLocation = true;
        }
    }

    private static boolean isProviderEnabled(LocationManager locationManager, String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks the user to turn location on; going to the settings sets isFromSetting. */
    private void showSettingsAlert() {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return;
        }
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(R.string.location_title);
            alertDialog.setMessage(R.string.location_not_enabled);
            alertDialog.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isFromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Log.w(TAG, "Cannot show the settings dialog", e);
        }
    }

    /** True when a last known location was found. */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /** Latitude of the last known location, 0 when none. */
    public double getLatitude() {
        return latitude;
    }

    /** Longitude of the last known location, 0 when none. */
    public double getLongitude() {
        return longitude;
    }
}
