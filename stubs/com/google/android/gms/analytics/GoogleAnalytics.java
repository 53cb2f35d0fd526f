/* Stand-in for Google Analytics (GoogleAnalytics): play-services-analytics is not served here. */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * One instance per process. Keeps its settings and hands out trackers; sends nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private int mLocalDispatchPeriod;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Seconds between dispatches of queued hits (kept only; nothing is queued or sent).
     */
    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
