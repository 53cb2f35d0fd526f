package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

/**
 * Stand-in for Google Maps (play-services-maps): a circle on a map, made by GoogleMap.addCircle.
 * It lives in its map's circle collection and redraws the map view when removed.
 */
public final class Circle {

    private final String mId;
    private final LatLng mCenter;
    private final double mRadius;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mStrokeWidth;
    private final transient Collection<Circle> mCircles;
    private final transient View mView;

    public Circle(String id, CircleOptions options, Collection<Circle> circles, View view) {
        if (options.getCenter() == null) {
            throw new IllegalArgumentException("no center in the circle options");
        }
        mId = id;
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mStrokeWidth = options.getStrokeWidth();
        mCircles = circles;
        mView = view;
    }

    public String getId() {
        return mId;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    /**
     * @return the radius in metres
     */
    public double getRadius() {
        return mRadius;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void remove() {
        mCircles.remove(this);
        mView.invalidate();
    }
}
