// Stand-in for Google Play services' UiSettings (com.google.android.gms.maps): which controls and
// gestures a map offers. The stand-in map shows none and takes no gestures; it keeps the settings.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Starts false here, where the library's zoom controls start enabled. No getter reads any of
     * these settings.
     */
    private boolean zoomControlsEnabled;
    private boolean compassEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
