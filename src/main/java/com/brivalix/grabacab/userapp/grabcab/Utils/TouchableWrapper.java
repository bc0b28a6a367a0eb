/*
 * Wraps a view to watch touches without consuming them, reporting them to the RequestTripNew
 * activity through UpdateMapAfterUserInterection. A press refreshes the markers and shows the
 * floating marker at once. A release more than 200 ms after the press triggers the
 * after-interaction update, so quick taps skip it.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.brivalix.grabacab.userapp.grabcab.view.RequestTripNew;

public class TouchableWrapper extends FrameLayout {
    private UpdateMapAfterUserInterection updateMapAfterUserInterection;
    boolean mMapIsTouched = false;
    private long lastTouched = 0;
    private static final long SCROLL_TIME = 200L;
    public TouchableWrapper(Context context) {
        super(context);
        try {
            // Only a RequestTripNew context works; any other context fails the cast and is
            // rethrown with a clearer message.
            updateMapAfterUserInterection = (RequestTripNew) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UpdateMapAfterUserInterection");
        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateMapAfterUserInterection.updateMapMarkers();
                updateMapAfterUserInterection.showFloatingMarker();
                lastTouched = SystemClock.uptimeMillis();

                break;
            case MotionEvent.ACTION_UP:
                // uptimeMillis counts from boot and ignores wall-clock changes, so setting the
                // clock does not affect the 200 ms test.
                if (SystemClock.uptimeMillis() - lastTouched > SCROLL_TIME) {
                    updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                }
                break;
        }

        // Every event still goes on to the children, so the wrapped map keeps handling gestures.
        return super.dispatchTouchEvent(event);
    }
}
