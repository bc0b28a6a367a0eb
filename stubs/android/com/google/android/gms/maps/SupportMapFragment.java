// A stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK), because the map
// renderer needs Google Play services, which no host here has (the real fragment only shows "won't run
// without Google Play services" and never calls onMapReady).
// Its view: a FrameLayout (the fragment's root, which takes the <fragment> tag's id) holding a
// RelativeLayout with the map view (id 1, a TextView listing the camera and the markers; a click on it
// is a click on the map at the camera target) and the my-location button (id 2, RelativeLayout params),
// which is what the app looks up to move that button.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private static final int MAP_VIEW_ID = 1;
    private static final int MY_LOCATION_BUTTON_ID = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        RelativeLayout frame = new RelativeLayout(inflater.getContext());
        root.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView mapView = new TextView(inflater.getContext());
        mapView.setId(MAP_VIEW_ID);
        mapView.setBackgroundColor(Color.rgb(0xE5, 0xEC, 0xE0));
        mapView.setGravity(Gravity.BOTTOM | Gravity.START);
        mapView.setPadding(16, 16, 16, 16);
        frame.addView(mapView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView myLocationButton = new ImageView(inflater.getContext());
        myLocationButton.setId(MY_LOCATION_BUTTON_ID);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        frame.addView(myLocationButton, buttonParams);

        map = new GoogleMap(mapView, myLocationButton);
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.click();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!pendingCallbacks.isEmpty()) {
            postMapReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (map != null) {
            map.release();
        }
        map = null;
    }

    /**
     * Calls back with the map later on the main looper (never from inside this call), once the
     * fragment's view exists, as the real fragment does when its map has loaded.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (map != null && pendingCallbacks.size() == 1) {
            postMapReady();
        }
    }

    private void postMapReady() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleMap readyMap = map;
                if (readyMap == null || getView() == null) {
                    return; // view gone; a new view will post again
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(readyMap);
                }
                // The loaded map settles: camera idle, as after the first load of a real map.
                readyMap.scheduleCameraIdle();
            }
        });
    }
}
