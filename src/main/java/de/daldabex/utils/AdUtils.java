package de.daldabex.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the banner and full-screen ads. Callers check PurchaseUtils first, so nothing
 * here is shown once the ads were bought away.
 */
public class AdUtils {
    private static final String FULLSCREEN_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private static AdUtils sInstance;

    private InterstitialAd mInterstitialAd;

    private AdUtils() {
    }

    public static synchronized AdUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AdUtils();
        }
        return sInstance;
    }

    /**
     * Loads a full-screen ad for the activity, replacing one loaded before.
     */
    public void loadFullscreenAd(Activity activity) {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(FULLSCREEN_AD_UNIT_ID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads an ad into the banner and makes it visible. A missing banner is ignored.
     */
    public void showAdBanner(AdView adView) {
        if (adView == null) {
            return;
        }
        adView.loadAd(new AdRequest.Builder().build());
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the full-screen ad loaded before, if it is loaded and not yet shown.
     */
    public void displayFullScreenAd(Activity activity) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
