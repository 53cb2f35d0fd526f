package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (play-services-maps): the switches for the map's built-in controls and
 * gestures. The stand-in draws no controls and has no pan or zoom gestures; it only keeps the
 * settings. Taps reach the map whatever the gesture setting.
 */
public final class UiSettings {

    private boolean mMyLocationButtonEnabled = true;
    private boolean mMapToolbarEnabled = true;
    private boolean mZoomControlsEnabled = true;
    private boolean mGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mMapToolbarEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    /**
     * Scroll, zoom, tilt and rotate gestures together.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return mGesturesEnabled;
    }
}
