package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (play-services-maps): the view showing a GoogleMap. It draws a plain
 * background (no tiles, nothing is fetched), the circles and the visible markers, and passes taps
 * to the map. The map exists from onCreate on.
 */
public class MapView extends FrameLayout {

    /** Backgrounds by map type: none, normal, satellite, terrain, hybrid */
    private static final int[] BACKGROUNDS = {0xFFF5F5F5, 0xFFF2EFE9, 0xFFD8E0CC, 0xFFEAE6D6, 0xFFDDE3D2};
    private static final double EARTH_RADIUS = 6371009;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseArray<Drawable> mIcons = new SparseArray<>();
    private final int mTouchSlop;
    private GoogleMap mMap;
    private float mDownX;
    private float mDownY;
    /** The draggable marker under the last touch down, and the one being dragged after a long press */
    private Marker mPressed;
    private Marker mDragged;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mDragged = mPressed;
            mMap.onDrag(mDragged, 0, mDownX, mDownY);
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Creates the map and hands it to the callbacks that asked for it before.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            getMapAsync(callback);
        }
        mPendingCallbacks.clear();
    }

    public void onResume() {
        // nothing runs in the background that would need resuming
    }

    public void onPause() {
        // nothing runs in the background that would need pausing
    }

    public void onSaveInstanceState(Bundle outState) {
        // the map keeps no state beyond what its owner sets up again in onCreate
    }

    public void onDestroy() {
        mPendingCallbacks.clear();
        mIcons.clear();
    }

    public void onLowMemory() {
        mIcons.clear();
    }

    /**
     * Hands the map to the callback from the main looper, once the map exists.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        if (map == null) {
            mPendingCallbacks.add(callback);
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (mMap != null && width > 0 && height > 0) {
            mMap.onViewSized();
        }
    }

    /**
     * A touch that ends near where it began is a tap on the map. A long press on a draggable marker
     * starts dragging it; it then follows the finger until the touch ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mPressed = mMap != null ? mMap.markerAt(mDownX, mDownY) : null;
            if (mPressed != null && mPressed.isDraggable()) {
                mHandler.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mDragged != null) {
            mMap.onDrag(mDragged, 1, event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mHandler.removeCallbacks(mLongPress);
            if (mDragged != null) {
                mMap.onDrag(mDragged, 2, event.getX(), event.getY());
                mDragged = null;
            } else if (mMap != null && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= mTouchSlop) {
                mMap.onTap(event.getX(), event.getY());
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = mMap != null ? mMap.getMapType() : GoogleMap.MAP_TYPE_NORMAL;
        canvas.drawColor(BACKGROUNDS[type >= 0 && type < BACKGROUNDS.length ? type : GoogleMap.MAP_TYPE_NORMAL]);
        if (mMap == null) {
            return;
        }
        Projection projection = mMap.getProjection();
        for (Circle circle : mMap.getCircles()) {
            LatLng center = circle.getCenter();
            Point middle = projection.toScreenLocation(center);
            Point north = projection.toScreenLocation(new LatLng(
                    center.latitude + Math.toDegrees(circle.getRadius() / EARTH_RADIUS), center.longitude));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(circle.getFillColor());
            canvas.drawCircle(middle.x, middle.y, middle.y - north.y, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(circle.getStrokeWidth());
            mPaint.setColor(circle.getStrokeColor());
            canvas.drawCircle(middle.x, middle.y, middle.y - north.y, mPaint);
        }
        float density = getResources().getDisplayMetrics().density;
        for (Marker marker : mMap.getMarkers()) {
            if (!marker.isVisible()) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            Drawable icon = icon(marker.getIcon());
            if (icon == null || icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
                // the default marker: a red dot
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.RED);
                canvas.drawCircle(point.x, point.y, 6 * density, mPaint);
            } else {
                int left = point.x - Math.round(marker.getAnchorU() * icon.getIntrinsicWidth());
                int top = point.y - Math.round(marker.getAnchorV() * icon.getIntrinsicHeight());
                icon.setBounds(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight());
                icon.draw(canvas);
            }
        }
    }

    /**
     * The marker image from its drawable resource, or null for the default marker.
     */
    private Drawable icon(BitmapDescriptor descriptor) {
        if (descriptor == null || descriptor.getResourceId() == 0) {
            return null;
        }
        Drawable icon = mIcons.get(descriptor.getResourceId());
        if (icon == null) {
            try {
                icon = getContext().getDrawable(descriptor.getResourceId());
            } catch (Resources.NotFoundException e) {
                return null;
            }
            mIcons.put(descriptor.getResourceId(), icon);
        }
        return icon;
    }
}
