package de.daldabex.push;

/**
 * A device as registered for push messages: its token and the area it wants spots from.
 */
public class PushDevice {

    public enum PlatformType {
        ANDROID
    }

    public String deviceToken;
    public double latitude;
    public double longitude;
    /**
     * Radius around latitude/longitude, as stored in Preferences.getRadiusForPush.
     */
    public int radiusToNotifiy;
    public PlatformType platformType;
}
