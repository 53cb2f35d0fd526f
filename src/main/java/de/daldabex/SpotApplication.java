/*
 * Starts app-wide services once per process in onCreate: the Facebook SDK, the Sugar database,
 * Google Analytics with a shared tracker, ACRA crash reporting and mobile ads. onTerminate shuts
 * the Sugar database down again.
 */
package de.daldabex;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarContext;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri = "https://collector.tracepot.com/YOUR_TRACEPOT_ID")
public class SpotApplication extends MultiDexApplication {
    /**
     * The shared analytics instance and tracker are set in onCreate and stay null until the
     * application object has been created.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();

        FacebookSdk.sdkInitialize(context);
        SugarContext.init(context);
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched locally and dispatched every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        ACRA.init(this);
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SugarContext.terminate();
    }
}
