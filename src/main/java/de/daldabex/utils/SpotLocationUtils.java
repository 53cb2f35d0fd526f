package de.daldabex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

public final class SpotLocationUtils {

    /**
     * The result is the smallest box holding four points north, east, south and west of center.
     * For example, radius 5 puts each point 5500 m away.
     */
    public static LatLngBounds getBounds(LatLng center, int radius) {

        // Offset the center by radius * 1100 meters in each direction
        radius *= 1100;

        return new LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(center, radius, 0))
                .include(SphericalUtil.computeOffset(center, radius, 90))
                .include(SphericalUtil.computeOffset(center, radius, 180))
                .include(SphericalUtil.computeOffset(center, radius, 270))
                .build();
    }

    /**
     * This gives the phones last known position only! So you will not get accurate data all the times!
     */
    public static LatLng getLastKnownPosition(Context context) {
        // Stays null when neither location permission is granted or neither provider has a stored
        // fix.
        LatLng latLng = null;

        Location location;
        LocationManager locationManager;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {

            // A GPS fix is preferred; it needs the fine permission. The network provider is only
            // asked when GPS has none or may not be asked. Either fix may be old.
            location = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
                    ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            } else {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        return latLng;
    }
}
