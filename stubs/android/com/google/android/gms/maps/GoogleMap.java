// A stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK), because the map renderer
// needs Google Play services, which no host here has. A plain map: it keeps the camera, the markers and
// the routes, shows them as text in the map view, and calls the app's listeners as a map does (camera
// idle after the camera has changed; map click with the point clicked).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final TextView mapView;
    private final View myLocationButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();

    private LatLng target = new LatLng(0, 0);
    private float zoom = 0f;
    private float minZoom = 0f;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private boolean idlePending;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(TextView mapView, View myLocationButton) {
        this.mapView = mapView;
        this.myLocationButton = myLocationButton;
        refresh();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Jumps to the end of the animation at once; camera idle follows as after any change. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        refresh();
        return new Marker(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options);
        refresh();
        return new Polyline(options);
    }

    /** Removes every marker and route. */
    public void clear() {
        markers.clear();
        polylines.clear();
        refresh();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
        if (zoom < minZoom) {
            apply(CameraUpdateFactory.zoomTo(minZoom));
        }
    }

    /** Shows or hides the my-location button (the map view's sibling with id 2). */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** A click on the map view: the point under the centre of the map, i.e. the camera target. */
    void click() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(target);
        }
    }

    /** Reports camera idle once, on the main looper, after the current change(s) of the camera. */
    void scheduleCameraIdle() {
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(cameraIdle);
        }
    }

    void release() {
        mainHandler.removeCallbacks(cameraIdle);
        idlePending = false;
    }

    private void apply(CameraUpdate update) {
        LatLng newTarget = update.target != null ? update.target : target;
        float newZoom = Float.isNaN(update.zoom) ? zoom : Math.max(minZoom, update.zoom);
        if (!newTarget.equals(target) || newZoom != zoom) {
            target = newTarget;
            zoom = newZoom;
            refresh();
            scheduleCameraIdle();
        }
    }

    private void refresh() {
        StringBuilder text = new StringBuilder();
        text.append("camera ").append(target).append(" zoom ").append(zoom);
        for (MarkerOptions marker : markers) {
            text.append("\nmarker ").append(marker.getPosition());
            if (marker.getTitle() != null) {
                text.append(' ').append(marker.getTitle());
            }
        }
        for (PolylineOptions polyline : polylines) {
            text.append("\nroute of ").append(polyline.getPoints().size()).append(" points");
        }
        mapView.setText(text);
    }
}
