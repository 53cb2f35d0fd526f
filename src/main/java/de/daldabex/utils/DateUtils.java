/*
 * Turns timestamps into short English phrases such as "3 hours ago", and Dates into clock times.
 */
package de.daldabex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {

        // Values below 10^12 are taken as seconds and scaled to milliseconds, so 1,500,000,000
        // becomes 1,500,000,000,000.
        if (time < 1000000000000L) {
            time *= 1000;
        }

        long now = Calendar.getInstance().getTimeInMillis();
        // A time in the future or at or below zero gives null, not a phrase.
        if (time <= now && time > 0) {
            final long diff = now - time;
            if (diff < MINUTE_MILLIS){
                return "just now";
            } else if (diff < 2 * MINUTE_MILLIS){
                return "a minute ago";
            } else if (diff < 50 * MINUTE_MILLIS){
                // Integer division truncates, so a gap of 49 minutes 59 seconds gives "49 minutes
                // ago".
                return diff / MINUTE_MILLIS + " minutes ago";
            } else if (diff < 90 * MINUTE_MILLIS){
                return "an hour ago";
            } else if (diff < 24 * HOUR_MILLIS){
                // From 90 minutes up to 24 hours; a gap of 3 hours 59 minutes gives "3 hours ago".
                return diff / HOUR_MILLIS + " hours ago";
            } else if (diff < 48 * HOUR_MILLIS){
                return "yesterday";
            } else {
                return diff / DAY_MILLIS + " days ago";
            }
        } else {
            return null;
        }
    }

    public static String parseDateToTimeString(Date date) {
        // 24-hour clock with zero padding, in the default time zone, e.g. "09:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }
}
