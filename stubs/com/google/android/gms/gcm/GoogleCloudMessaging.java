/* Stand-in for GCM (GoogleCloudMessaging): play-services-gcm is not served here. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out this install's registration token: a random UUID-based token, created on the first
 * register call and kept in a private preference file, so every later call returns the same one.
 */
public class GoogleCloudMessaging {
    private static final String PREFS_NAME = "gcm_registration";
    private static final String KEY_TOKEN = "registration_token";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    /**
     * Not cached: the token lives in the preference file, and a kept context would outlive its
     * application (Robolectric makes a new one per test).
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Blocking like the real call, so it belongs on a background thread.
     *
     * @throws IOException if no sender id is given or the token cannot be stored
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return token;
        }
    }
}
