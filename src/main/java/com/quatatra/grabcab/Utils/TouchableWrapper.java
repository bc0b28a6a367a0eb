/*
 * Wraps child views and watches each touch before passing it on unchanged, notifying the hosting
 * RequestTripNew activity through UpdateMapAfterUserInterection. A finger going down asks the
 * activity to update markers and show the floating marker. Lifting the finger more than 200 ms
 * later asks it to update the map.
 */
package com.quatatra.grabcab.Utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.quatatra.grabcab.view.RequestTripNew;

public class TouchableWrapper extends FrameLayout {
        /**
         * Example: a down at 1000 ms and an up at 1150 ms give 150, not above 200, so there is no
         * update; an up at 1300 ms gives 300 and triggers one.
         */
        private static final long SCROLL_TIME = 200L; // Max Time between two scrolls in milliseconds
        private long lastTouched = 0L;
        boolean mMapIsTouched = false;
        private UpdateMapAfterUserInterection updateMapAfterUserInterection;

        public TouchableWrapper(Context context) {
            super(context);
            try {
                // The context must be a RequestTripNew, which implements the interface; any other
                // context fails here with a message naming it.
                updateMapAfterUserInterection = ((RequestTripNew) context);
            }catch (ClassCastException e){
                throw new ClassCastException(context.toString()
                        + " must implement UpdateMapAfterUserInterection");
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Other actions, such as moves, pass through without any notification.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateMapAfterUserInterection.updateMapMarkers();
                    // Notify the activity via UpdateMapAfterUserInterection.updateMapMarkers() to remember markers which
                    // are outside visible bounds
                    updateMapAfterUserInterection.showFloatingMarker(); // Notify the activity via UpdateMapAfterUserInterection.showFloatingMarker() to show the floating marker
                    // uptimeMillis is unaffected by wall-clock changes, so the measured interval
                    // stays valid.
                    lastTouched = SystemClock.uptimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    final long now = SystemClock.uptimeMillis();
                    if (now - lastTouched > SCROLL_TIME) {
                        // Update the map
                        updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                    }
                    ;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
            // Always delegates, so the wrapper never consumes events and children still receive
            // them.
            return super.dispatchTouchEvent(ev);
        }
    }
