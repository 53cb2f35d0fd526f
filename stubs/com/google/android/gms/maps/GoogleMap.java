package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (play-services-maps): the map shown by a MapView. It keeps markers,
 * circles, camera, map type and settings, and calls its listeners on the main thread. Camera
 * updates take effect at once, without animation.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    /** How far in dp from a marker's position a tap still hits the marker */
    private static final float MARKER_TAP_REACH = 8;

    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private int mMarkerCount;
    private int mCircleCount;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;

    private OnCameraChangeListener mCameraChangeListener;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMarkerDragListener mMarkerDragListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mMarkerCount++, options, mMarkers, mView);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("c" + mCircleCount++, options, mCircles, mView);
        mCircles.add(circle);
        mView.invalidate();
        return circle;
    }

    /**
     * Removes all markers and circles.
     */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mView.invalidate();
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    List<Circle> getCircles() {
        return mCircles;
    }

    /**
     * Moves the camera at once; the camera-change listener hears of it from the main looper.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.apply(mCamera, mView.getWidth(), mView.getHeight(), density());
        final CameraPosition clamped = new CameraPosition(camera.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)), 0, 0);
        mCamera = clamped;
        mView.invalidate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(clamped);
                }
            }
        });
    }

    /**
     * Same as moveCamera: there is no animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), density());
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    public void setMapType(int type) {
        mMapType = type;
        mView.invalidate();
    }

    public int getMapType() {
        return mMapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * @throws SecurityException when enabling without ACCESS_FINE_LOCATION or
     *                           ACCESS_COARSE_LOCATION granted
     */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mView.getContext();
        if (enabled
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * The device's last known location, GPS first, then network; null when there is none or the
     * my-location layer is off.
     */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    /**
     * The callback runs once, when the map view has a size (at once if it already has).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
        if (mView.getWidth() > 0 && mView.getHeight() > 0) {
            onViewSized();
        }
    }

    /**
     * Called by the map view when it gets a size: the map is then loaded.
     */
    void onViewSized() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mMapLoadedCallback;
                mMapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /**
     * The visible marker within a few dp of view pixel (x, y), or null. The newest marker is drawn
     * on top, so it is hit first.
     */
    Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        float reach = MARKER_TAP_REACH * density();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            Point point = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.hypot(point.x - x, point.y - y) <= reach) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Called by the map view for a tap at view pixel (x, y). A tap on a visible marker opens that
     * marker's info window, which here counts as clicking it at once: the info-window listener gets
     * the marker. Any other tap goes to the map-click listener with the position under it.
     */
    public void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (mInfoWindowClickListener != null) {
                mInfoWindowClickListener.onInfoWindowClick(marker);
            }
            return;
        }
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /**
     * Called by the map view while a long-pressed draggable marker follows the finger: step 0 starts
     * the drag, 1 moves the marker to view pixel (x, y), 2 moves it there and ends the drag.
     */
    void onDrag(Marker marker, int step, float x, float y) {
        if (step > 0) {
            marker.setPosition(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
        if (mMarkerDragListener == null) {
            return;
        }
        if (step == 0) {
            mMarkerDragListener.onMarkerDragStart(marker);
        } else if (step == 1) {
            mMarkerDragListener.onMarkerDrag(marker);
        } else {
            mMarkerDragListener.onMarkerDragEnd(marker);
        }
    }
}
