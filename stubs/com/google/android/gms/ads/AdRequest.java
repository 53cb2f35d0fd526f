/* Stand-in for Google Mobile Ads (AdRequest): play-services-ads is not served here. */
package com.google.android.gms.ads;

/**
 * An ad request without targeting options; built with {@link Builder}.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
