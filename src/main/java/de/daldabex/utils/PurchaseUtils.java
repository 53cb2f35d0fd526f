package de.daldabex.utils;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;

/**
 * Answers purchase questions from the billing library's record of owned products.
 */
public class PurchaseUtils {
    /**
     * Placeholder for the app's licence key (base64 public key) from the Play console.
     */
    public static final String LICENSE_KEY = "YOUR_LICENSE_KEY_FROM_GOOGLE_PLAY";

    private PurchaseUtils() {
    }

    /**
     * True only if the billing library has recorded the product as bought; without a store it
     * never has.
     */
    public static boolean isPurchased(Context context, String productId) {
        BillingProcessor billingProcessor = BillingProcessor.newBillingProcessor(context, LICENSE_KEY, null);
        try {
            return billingProcessor.isPurchased(productId);
        } finally {
            billingProcessor.release();
        }
    }
}
