/*
 * Callbacks that TouchableWrapper makes to its host activity on touches.
 */
package com.quatatra.grabcab.Utils;

public interface UpdateMapAfterUserInterection {
        public void onUpdateMapAfterUserInterection();
        public void updateMapMarkers();
        public void showFloatingMarker();
    }
