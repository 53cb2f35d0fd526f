package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps (play-services-maps): nothing needs loading here, so initialising
 * always succeeds.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * @return 0, the success code
     */
    public static int initialize(Context context) {
        return 0;
    }
}
