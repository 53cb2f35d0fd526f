/*
 * Copies a Spot's id, name, type and coordinates into a small map item and builds Google Maps
 * MarkerOptions from it. The position comes from the coordinates, the pin icon from the spot type
 * and the title from the name. getPosition builds a fresh LatLng on each call.
 */
package de.daldabex.ui.views;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;

import de.daldabex.R;
import de.daldabex.model.Spot;

public class SpotMarker {

    public long id;
    public String name;
    /**
     * Gson reads and writes these two fields under the JSON keys "lat" and "lon".
     */
    @SerializedName("lat") public double latitude;
    @SerializedName("lon") public double longitude;
    public Spot.Type type;

    /**
     * Map marker handle for this spot; this class neither sets nor reads it.
     */
    public Marker mMarker;

    public SpotMarker(Spot spot) {
        id = spot.spotId;
        type = spot.type;
        name = spot.name;
        latitude = spot.latitude;
        longitude = spot.longitude;
    }

    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public MarkerOptions getMarkerOptions() {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latitude, longitude));
        // Anchor (0, 1) is the icon's bottom-left corner, so that corner of the pin image sits on
        // the spot's coordinates.
        markerOptions.anchor(0.0f, 1.0f);
        // A type without a case here leaves the icon unset, so the map shows its default marker.
        switch (type) {
            case Shop:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_shop));
                break;
            case Hall:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_hall));
                break;
            case Street:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_street));
                break;
            case Park:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_park));
                break;
            case Longboard:
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_longboard));
                break;
        }
        markerOptions.title(name);
        return markerOptions;
    }

    /**
     * Two markers are equal when position and name match. Id and type are not compared, and the
     * hash code is the name's.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpotMarker)) return false;
        SpotMarker mapItem = (SpotMarker) o;
        return mapItem.getPosition().latitude == this.latitude
                && mapItem.getPosition().longitude == this.longitude
                && mapItem.name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
