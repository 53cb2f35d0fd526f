/*
 * Map screen for choosing a spot's position. The spot type and a starting latitude and longitude
 * arrive as extras. Once the map is ready, one draggable marker with a type-specific pin is drawn
 * at the current position. Map clicks, marker drags and a city chosen in MapSearchDialog move that
 * position. The menu switches the map type, and the set-position action returns the chosen
 * coordinates to the caller with RESULT_OK under the same lat/long extra keys.
 */
package de.daldabex.ui.activities.spot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.daldabex.R;
import de.daldabex.model.Spot;
import de.daldabex.ui.dialogs.MapSearchDialog;

public class SetLocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        MapSearchDialog.Callback {

    public static final String EXTRA_SPOT_TYPE = "extra.spot.type";
    public static final String EXTRA_SPOT_LAT = "extra.spot.lat";
    public static final String EXTRA_SPOT_LONG = "extra.spot.long";

    private static final String TAG = SetLocationActivity.class.getSimpleName();


    private Spot.Type mSpotType;
    private LatLng mPosition;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_position);
        ButterKnife.bind(this);

        // set the actionbar as the toolbar
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.clear);
        ab.setDisplayHomeAsUpEnabled(true);

        // get location from intent
        mSpotType = Spot.Type.valueOf(getIntent().getStringExtra(EXTRA_SPOT_TYPE));
        // The type extra read just above must be the exact name of a Spot.Type constant, because
        // Enum.valueOf throws on a missing or unknown name. Missing coordinates default to 0,
        // which starts the map at latitude 0, longitude 0.
        double latitude = getIntent().getDoubleExtra(EXTRA_SPOT_LAT, 0);
        double longitude = getIntent().getDoubleExtra(EXTRA_SPOT_LONG, 0);
        // mPosition is the single current selection. The extras, map clicks, marker drags and city
        // search all overwrite it, and setMarker reads it.
        mPosition = new LatLng(latitude, longitude);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, so nothing in onCreate may touch the map.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // Turning on the my-location layer needs a location permission already granted to the app.
        map.setMyLocationEnabled(true);
        // Jumps the camera without animation to the starting position at zoom level 13.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, 13));

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap moves the selection to the tapped point and redraws the marker there.
                mPosition = latLng;
                setMarker(map);
            }
        });
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) { }

            @Override
            public void onMarkerDrag(Marker marker) { }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // A drag only updates mPosition. The marker is already where the user dropped it,
                // so no redraw is needed.
                mPosition = marker.getPosition();
            }
        });

        map.getUiSettings().setMapToolbarEnabled(false);
        // Draws the first marker at the position taken from the extras.
        setMarker(map);
        // mMap stays null until this callback has run. The menu actions and onSearchCity skip the
        // map until then.
        mMap = map;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            case R.id.action_set_map_normal:
                // The map-type items do nothing until onMapReady has set mMap.
                if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.action_set_map_hybrid:
                if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.action_set_map_satelite:
                if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.action_set_map_terrain:
                if (mMap != null) mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case R.id.action_map_search:
                FragmentManager fm = getSupportFragmentManager();
                MapSearchDialog mapSearchDialog = new MapSearchDialog();
                // The dialog is given this activity, which implements its Callback through
                // onSearchCity.
                mapSearchDialog.init(this);
                mapSearchDialog.show(fm, TAG);
                break;
            case R.id.action_set_position:
                // Only the two coordinates are returned. The result goes to whichever activity
                // started this one for a result, whatever class is named in the intent.
                Intent intent = new Intent(this, SpotEditActivity.class);
                intent.putExtra(EXTRA_SPOT_LAT, mPosition.latitude);
                intent.putExtra(EXTRA_SPOT_LONG, mPosition.longitude);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                ;
        }
        // true is returned for every item, including unknown ids.
        return true;
    }

    /**
     * Helper to set the marker and its specific icon on the map
     */
    @SuppressWarnings("deprecation")
    private void setMarker(GoogleMap map) {
        // sets the marker and drag functionality
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(mPosition);
        markerOptions.draggable(true);

        // For a type not listed below, resId stays 0.
        int resId = 0;
        // adds the correct marker icon for the spot type shown
        switch (mSpotType) {
            case Shop:
                resId = R.drawable.pin_shop;
                break;
            case Hall:
                resId = R.drawable.pin_hall;
                break;
            case Street:
                resId = R.drawable.pin_street;
                break;
            case Park:
                resId = R.drawable.pin_park;
                break;
            case Longboard:
                resId = R.drawable.pin_longboard;
                break;
            default:
        }
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));

        // clear map (remove any former markers) and set new marker at current position
        map.clear();
        // The camera animates to the new position. Because the map is cleared first, repeated
        // calls leave exactly one marker.
        map.animateCamera(CameraUpdateFactory.newLatLng(mPosition));
        map.addMarker(markerOptions);
    }

    @Override
    public void onSearchCity(LatLng cityPosition) {
        mPosition = cityPosition;
        // Before the map is ready, onMapReady shows the new position.
        if (mMap == null) return;
        // The camera jumps first, and setMarker then also animates to the same point and redraws
        // the pin.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(cityPosition));
        setMarker(mMap);
    }
}
