/*
 * Callbacks that TouchableWrapper makes on a press and on releases held longer than 200 ms.
 */
package com.brivalix.grabacab.userapp.grabcab.Utils;

public interface UpdateMapAfterUserInterection {
    public void updateMapMarkers();
    public void showFloatingMarker();
    public void onUpdateMapAfterUserInterection();
}
