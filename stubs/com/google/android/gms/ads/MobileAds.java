/* Stand-in for Google Mobile Ads (MobileAds): play-services-ads is not served here. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Remembers the app id it was initialised with; contacts no ad server.
 */
public class MobileAds {
    private static String sAppId;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String appId) {
        sAppId = appId;
    }
}
