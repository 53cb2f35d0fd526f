/*
 * Shows a map centred on a position passed in the intent extras and draws spot markers that it
 * fetches from the backend for the area in view. onCreate reads the extras and asks for the map
 * asynchronously. onMapReady stores the map and registers the camera-change and map-loaded
 * listeners. From then on, every camera change at zoom 9.5 or more, and the first full map load,
 * call updateMarkers. That sends the visible bounds, widened by 0.03 degrees, to the backend, and
 * success draws each returned spot not yet in mMarkers. The menu switches the map type or opens a
 * city search whose result moves the camera.
 */
package de.daldabex.ui.activities.spot;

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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import de.daldabex.R;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.dialogs.MapSearchDialog;
import de.daldabex.ui.views.SpotMarker;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotLocationOnMapActivity extends AppCompatActivity implements OnMapReadyCallback,
                       GoogleMap.OnCameraChangeListener, GoogleMap.OnMapLoadedCallback,
                       retrofit.Callback<List<SpotMarker>>, MapSearchDialog.Callback {

	/**
	 * Intent extra keys; a missing latitude or longitude reads as 0, so the map would open at 0,0.
	 */
	public static final String EXTRA_LAT = "extra.lat";
	public static final String EXTRA_LON = "extra.lon";
	public static final String EXTRA_NAME = "extra.name";

	private GoogleMap mMap;
	/**
	 * Spots already drawn on the map; success checks contains() (SpotMarker's equals) before
	 * adding, so a spot returned by overlapping requests is drawn once, and entries are never
	 * removed.
	 */
	private List<SpotMarker> mMarkers;
	/**
	 * Initial camera target, set once in onCreate and only used by onMapReady.
	 */
	private LatLng mPosition;
	/**
	 * Rebuilt on every onResume; updateMarkers sends each area request through it.
	 */
	private SpotBackendService mBackendService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spot_location_map);

		mMarkers = new ArrayList<>();
		double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
		double lon = getIntent().getDoubleExtra(EXTRA_LON, 0);
		mPosition = new LatLng(lat, lon);
		String name = getIntent().getStringExtra(EXTRA_NAME);

		Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		// Title is the EXTRA_NAME string as passed, which may be null if the extra is missing.
		ab.setTitle(name);
		ab.setDisplayHomeAsUpEnabled(true);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives later in onMapReady; until then mMap is null and no listeners are
		// registered.
		mapFragment.getMapAsync(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mBackendService = RestAdapterHelper.create().create(SpotBackendService.class);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		map.setMyLocationEnabled(true);
		// Shows the device position dot but hides the map's own my-location button and the marker
		// toolbar.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setMapToolbarEnabled(false);
		// Zoom 13 is above the 9.5 floor in onCameraChange, so this first move loads markers
		// instead of being zoomed back.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(mPosition, 13));
		map.setOnCameraChangeListener(this);
		map.setOnMapLoadedCallback(this);
		// Stored last, after the listeners are set, because every other method reaches the map
		// through this field.
		mMap = map;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.spot_location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				supportFinishAfterTransition();
				break;
			case R.id.action_map_search:
				FragmentManager fm = getSupportFragmentManager();
				MapSearchDialog mapSearchDialog = new MapSearchDialog();
				// Registers this activity as the dialog's callback so the chosen city comes back
				// through onSearchCity.
				mapSearchDialog.init(this);
				mapSearchDialog.show(fm, "");
				break;
			case R.id.action_map_normal:
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case R.id.action_map_hybrid:
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			case R.id.action_map_satelite:
				mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case R.id.action_map_terrain:
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				break;
		}
		return true;
	}

	private void updateMarkers() {
		// Current on-screen rectangle of the map, as southwest and northeast corners.
		LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		// A southwest corner of exactly 0,0 sends no request.
		if (bounds.southwest.longitude != 0 || bounds.southwest.latitude != 0) {
			// Each edge is pushed out by 0.03 degrees, e.g. a view spanning latitudes 52.50 to
			// 52.55 requests 52.47 to 52.58, so spots just past the edges are loaded too.
			double southWestLat = bounds.southwest.latitude - 0.03;
			double northEastLat = bounds.northeast.latitude + 0.03;
			double southWestLon = bounds.southwest.longitude - 0.03;
			double northEastLon = bounds.northeast.longitude + 0.03;
			// Asynchronous; the spots come back through success or failure on this activity.
			mBackendService.getSpotForLocation(southWestLat, northEastLat, southWestLon, northEastLon, this);
		}
	}

	//region ACTIONS

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Zoom floor: below 9.5 the camera is animated back to 9.5 and nothing is fetched; the
		// camera change at 9.5 that follows the animation then loads markers.
		float minZoom = 9.5f;
		if (cameraPosition.zoom < minZoom) {
			mMap.animateCamera(CameraUpdateFactory.zoomTo(minZoom));
		} else {
			updateMarkers();
		}
	}

	@Override
	public void onMapLoaded() {
		// First load once the map has rendered, so the visible bounds are real.
		updateMarkers();
	}

	//endregion

	//region CALLBACKS

	@Override
	public void success(List<SpotMarker> spotMarkers, Response response) {
		// Skips spots already drawn and spots with a null type; mMarker keeps the map's marker
		// handle for each added spot.
		for (SpotMarker spot : spotMarkers) {
			if (!mMarkers.contains(spot) && spot.type != null) {
				spot.mMarker = mMap.addMarker(spot.getMarkerOptions());
				mMarkers.add(spot);
			}
		}
	}

	@Override
	public void onSearchCity(LatLng cityPosition) {
		// Moves only the target and keeps the zoom; the resulting camera change fetches the
		// markers there.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(cityPosition));
	}

	/**
	 * Errors are ignored; markers already drawn stay on the map.
	 */
	@Override
	public void failure(RetrofitError error) {

	}

	//endregion
}
