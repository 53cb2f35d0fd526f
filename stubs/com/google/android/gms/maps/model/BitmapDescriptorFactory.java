package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (play-services-maps): makes marker images from drawable resources.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
