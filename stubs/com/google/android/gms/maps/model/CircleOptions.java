package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * Stand-in for Google Maps (play-services-maps): what a new circle looks like. Defaults: no fill,
 * a black outline 10 px wide.
 */
public final class CircleOptions {

    private LatLng mCenter;
    private double mRadius;
    private int mFillColor = Color.TRANSPARENT;
    private int mStrokeColor = Color.BLACK;
    private float mStrokeWidth = 10;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    /**
     * @param radius in metres
     */
    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    /**
     * @param width in screen pixels
     */
    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public LatLng getCenter() {
        return mCenter;
    }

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
}
