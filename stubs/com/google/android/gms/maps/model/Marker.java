package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

/**
 * Stand-in for Google Maps (play-services-maps): a marker on a map, made by GoogleMap.addMarker.
 * It lives in its map's marker collection and redraws the map view when it changes.
 */
public final class Marker {

    private final String mId;
    private LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private final float mAnchorU;
    private final float mAnchorV;
    private final boolean mDraggable;
    private final transient Collection<Marker> mMarkers;
    private final transient View mView;
    private boolean mVisible = true;

    public Marker(String id, MarkerOptions options, Collection<Marker> markers, View view) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        mId = id;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
        mAnchorU = options.getAnchorU();
        mAnchorV = options.getAnchorV();
        mDraggable = options.isDraggable();
        mMarkers = markers;
        mView = view;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * A null position is simply stored here, while play-services-maps throws
     * IllegalArgumentException for it.
     */
    public void setPosition(LatLng position) {
        mPosition = position;
        mView.invalidate();
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public float getAnchorU() {
        return mAnchorU;
    }

    public float getAnchorV() {
        return mAnchorV;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mView.invalidate();
    }

    public void remove() {
        mMarkers.remove(this);
        mView.invalidate();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && mId.equals(((Marker) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
