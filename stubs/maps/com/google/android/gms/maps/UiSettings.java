// Stand-in for the Maps SDK class com.google.android.gms.maps.UiSettings (play-services-maps
// is not used: the SDK draws only through Google Play services, which these machines lack).
package com.google.android.gms.maps;

/** The map's UI switches: nothing is drawn, so they change nothing. */
public final class UiSettings {

    UiSettings() {
    }

    /** Turns scroll, zoom, tilt and rotate gestures on or off together. */
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
