/*
 * Typed getters and setters over one private SharedPreferences file, each bound to a fixed key and
 * default. Longs and doubles are stored as strings and parsed back. Every setter commits at once,
 * so the value is on disk when the call returns.
 */
package de.daldabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A Preferences helper class for easy storing, adding and retrieving data in and from the shared
 * preferences.
 */
public class Preferences {

    public static void incrementAppStarts(Context context) {
        // A missing key reads as 0, so the first start stores 1.
        int appStarts = getInt(context, "app_starts", 0);
        add(context, "app_starts", ++appStarts);
    }

    public static boolean hasStartedAppAtLeastTwoTimes(Context context) {
        // True from the second recorded start on, counting each incrementAppStarts call.
        return getInt(context, "app_starts", 0) >= 2;
    }

    public static long getLastCommitedSpotId(Context context) {
        // Stored as a string; "-1" stands for no committed spot and parses to -1.
        return Long.valueOf(get(context, "lastCommitedSpotId", "-1"));
    }

    public static double getPushLocationLat(Context context) {
        // Defaults to "0", which parses to 0.0, as the longitude does below.
        return Double.valueOf(get(context, "pushLocationLat", "0"));
    }

    public static double getPushLocationLon(Context context) {
        return Double.valueOf(get(context, "pushLocationLon", "0"));
    }

    public static int getRadiusForPush(Context context) {
        // Defaults to 50 when no radius was saved.
        return getInt(context, "pushRadius", 50);
    }

    public static String getPushForCity(Context context) {
        // Null when no city was saved.
        return get(context, "pushForCity");
    }

    public static boolean hasNewsPushEnabled(Context context) {
        // News pushes count as on until set otherwise; spot pushes below default to off.
        return getBoolean(context, "hasNewsPushEnabled", true);
    }

    public static boolean hasSpotPushEnabled(Context context) {
        return getBoolean(context, "hasSpotPushEnabled");
    }

    public static boolean hasShowedNoSpotsNearYouDialog(Context context) {
        return getBoolean(context, "noSpotsNearYou");
    }

    public static boolean isFirstRun(Context context) {
        // True until setFirstRun stores false.
        return getBoolean(context, "firstRun", true);
    }

    public static void setLastCommitedSpotId(Context context, long id) {
        // Written as a string so getLastCommitedSpotId can parse it back with Long.valueOf.
        add(context, "lastCommitedSpotId", String.valueOf(id));
    }

    public static void setPushLocationLat(Context context, double lat) {
        add(context, "pushLocationLat", String.valueOf(lat));
    }

    public static void setPushLocationLon(Context context, double lon) {
        add(context, "pushLocationLon", String.valueOf(lon));
    }

    public static void setRadiusForPush(Context context, int radius) {
        add(context, "pushRadius", radius);
    }

    public static void setPushForCity(Context context, String city) {
        add(context, "pushForCity", city);
    }

    public static void setHasNewsEnabled(Context context, boolean hasNewsEnabled) {
        add(context, "hasNewsPushEnabled", hasNewsEnabled);
    }

    public static void setHasPushEnabled(Context context, boolean hasPushEnabled) {
        add(context, "hasSpotPushEnabled", hasPushEnabled);
    }

    public static void setShowedNoSpotsNearYouDialog(Context context, boolean bool) {
        add(context, "noSpotsNearYou", bool);
    }

    public static void setFirstRun(Context context, boolean bool) {
        add(context, "firstRun", bool);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Every helper here reads and writes this one file, named "de.daldabex", private to the
        // app.
        return context.getSharedPreferences("de.daldabex", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String tag) {
        return getSharedPreferences(context).getString(tag, null);
    }

    public static String get(Context context, String tag, String defaultValue) {
        return getSharedPreferences(context).getString(tag, defaultValue);
    }

    public static int getInt(Context context, String tag, int defaultInt) {
        return getSharedPreferences(context).getInt(tag, defaultInt);
    }

    public static boolean getBoolean(Context context, String tag) {
        // An absent key reads as false.
        return getSharedPreferences(context).getBoolean(tag, false);
    }

    public static boolean getBoolean(Context context, String tag, boolean defaultBool) {
        return getSharedPreferences(context).getBoolean(tag, defaultBool);
    }

    public static void add(Context context, String tag, boolean b) {
        SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences(context).edit();
        sharedPrefsEditor.putBoolean(tag, b);
        // commit writes the change to storage before returning.
        sharedPrefsEditor.commit();
    }

    public static void add(Context context, String tag, int i) {
        SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences(context).edit();
        sharedPrefsEditor.putInt(tag, i);
        sharedPrefsEditor.commit();
    }

    public static void add(Context context, String tag, String string) {
        SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences(context).edit();
        sharedPrefsEditor.putString(tag, string);
        sharedPrefsEditor.commit();
    }
}
