package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps (play-services-maps): a camera move made by CameraUpdateFactory and
 * applied by GoogleMap.moveCamera/animateCamera.
 */
public final class CameraUpdate {

    /** Size in dp of the view a bounds update fits into while the map view has no size */
    private static final float UNSIZED_VIEW = 256;

    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    /**
     * @param target  the new target, null to keep it
     * @param zoom    the new zoom, NaN to keep it
     * @param bounds  when not null, target and zoom are chosen to fit these bounds
     * @param padding the space in px left free at each edge when fitting bounds
     */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /**
     * The camera after this update, for a view of width x height px; the zoom is not clamped yet.
     */
    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        if (mBounds == null) {
            return new CameraPosition(mTarget != null ? mTarget : current.target,
                    Float.isNaN(mZoom) ? current.zoom : mZoom, 0, 0);
        }
        // The zoom at which the bounds' width and height in world units fit into the free space
        boolean sized = width > 0 && height > 0;
        double freeWidth = (sized ? width / density : UNSIZED_VIEW) - 2 * mPadding / density;
        double freeHeight = (sized ? height / density : UNSIZED_VIEW) - 2 * mPadding / density;
        double lngSpan = mBounds.northeast.longitude - mBounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double boundsWidth = Projection.TILE_SIZE * lngSpan / 360;
        double boundsHeight = Projection.TILE_SIZE * (Projection.worldY(mBounds.southwest.latitude)
                - Projection.worldY(mBounds.northeast.latitude));
        double zoom = Math.log(Math.min(freeWidth / boundsWidth, freeHeight / boundsHeight)) / Math.log(2);
        // rounded down to a float, so the bounds still fit
        float floatZoom = (float) zoom > zoom ? Math.nextDown((float) zoom) : (float) zoom;
        return new CameraPosition(mBounds.getCenter(), floatZoom, 0, 0);
    }
}
