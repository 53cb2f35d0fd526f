package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (play-services-maps): a marker image, kept as the drawable resource id
 * it comes from (0 = the default marker).
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    public BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }
}
