/*
 * Robolectric tests of the map screens against a stub server, with Geocoder replaced by
 * CityGeocoder. setUp resets MapFragment's static type filters and map type, marks the first run
 * as done and grants location. It also puts the last known GPS fix at HOME. Each test uploads
 * spots through addSpot and opens a screen. Before reading markers or circles it takes the
 * GoogleMap with map and idles. Since the filters are static, they would carry over between tests
 * without resetFilters, which runs in both setUp and tearDown. Helpers tap the map with a
 * synthetic touch and drive the city search dialog through searchDialog and cityField.
 */
package de.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.daldabex.model.Spot;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.ui.activities.spot.SetLocationActivity;
import de.daldabex.ui.activities.spot.SpotDetailsActivity;
import de.daldabex.ui.activities.spot.SpotEditActivity;
import de.daldabex.ui.activities.spot.SpotLocationOnMapActivity;
import de.daldabex.ui.fragments.MapFragment;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.SpotLocationUtils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import spotserver.SpotStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTest.CityGeocoder.class)
public class MapTest {

    /**
     * HOME is both the GPS fix given in setUp and the place CityGeocoder reports as Berlin.
     */
    private static final LatLng HOME = new LatLng(52.52, 13.405);
    private static final LatLng HAMBURG = new LatLng(53.55, 9.99);
    /**
     * Both location permissions are always granted or denied together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private SpotStubServer mServer;
    private Context mContext;

    /** Berlin and Hamburg by name, Berlin near HOME (Robolectric's ShadowGeocoder cannot answer getFromLocationName on SDK 35) */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Names must match exactly; any other name, such as "Atlantis" in the set-location
            // test, yields an empty list.
            return name.equals("Hamburg") ? city("Hamburg", HAMBURG) : name.equals("Berlin") ? city("Berlin", HOME) : new ArrayList<>();
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // The check adds the latitude and longitude differences in degrees. At (52.6, 13.5)
            // the sum is 0.08 + 0.095 = 0.175 < 0.5, which gives Berlin. At HAMBURG it is 1.03 +
            // 3.415, which gives an empty list. The city field starts as "Berlin" only through
            // this branch.
            return Math.abs(lat - HOME.latitude) + Math.abs(lon - HOME.longitude) < 0.5 ? city("Berlin", HOME) : new ArrayList<>();
        }

        /**
         * Each answer is one German address carrying the city name and coordinates.
         */
        private static List<Address> city(String name, LatLng position) {
            Address address = new Address(Locale.GERMANY);
            address.setLocality(name);
            address.setLatitude(position.latitude);
            address.setLongitude(position.longitude);
            return Arrays.asList(address);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The filters are static and outlive a test, so a type switched off in one test would
        // otherwise hide markers in the next.
        resetFilters();
        mServer = TestSupport.startServer(null);
        mContext = RuntimeEnvironment.getApplication();
        // Keeps MainActivity from handing over to the login options on start.
        Preferences.setFirstRun(mContext, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(HOME.latitude);
        location.setLongitude(HOME.longitude);
        // The my-location button later centres the map on this fix.
        shadowOf((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void tearDown() {
        mServer.stop();
        resetFilters();
    }

    /** typed markers of the visible region only; drawer filter and map type apply on close, also to reloaded spots; info window -> details */
    @Test
    public void mapShowsFilteredTypedMarkersAndOpensDetails() throws Exception {
        // Two spots lie within about 0.002° of HOME and one lies far away, so only two markers are
        // expected from the visible region.
        addSpot("Shop", Spot.Type.Shop, HOME.latitude + 0.002, HOME.longitude);
        long park = addSpot("Park", Spot.Type.Park, HOME.latitude - 0.002, HOME.longitude + 0.002);
        addSpot("Far", Spot.Type.Street, 48.1, 11.5);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = map(activity.findViewById(R.id.map));
        // Spots load asynchronously, so the test waits until both markers exist.
        TestSupport.waitFor(() -> markers(map).size() == 2);
        Marker shop = marker(map, "Shop");
        assertEquals(R.drawable.pin_shop, shop.getIcon().getResourceId());
        assertEquals(R.drawable.pin_park, marker(map, "Park").getIcon().getResourceId());
        // Spots exist near HOME, so the no-spots prompt must not appear.
        assertNull(ShadowDialog.getLatestDialog());

        // settle lets the drawer open fully before its controls are clicked.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_map_filter));
        settle(activity);
        // A click on the shop container switches the shop type off, since resetFilters left every
        // type on.
        activity.findViewById(R.id.option_shop_container).performClick();
        ((Spinner) activity.findViewById(R.id.option_map_type)).setSelection(1);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
        // The filter and the map type (spinner index 1, expected as satellite) are applied only
        // when the drawer closes, so the drawer is closed and left to finish sliding.
        settle(activity);
        // The shop marker still exists but is hidden.
        assertFalse(shop.isVisible());
        assertTrue(marker(map, "Park").isVisible());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        addSpot("Shop 2", Spot.Type.Shop, HOME.latitude, HOME.longitude + 0.001);
        addSpot("Park 2", Spot.Type.Park, HOME.latitude, HOME.longitude - 0.001);
        // Two more spots near HOME are uploaded and the reload button fetches them. The filter
        // must also hold for this new set.
        activity.findViewById(R.id.map_reload_btn).performClick();
        // The count of three shows the reload finished. "Park 2", the spot uploaded last, is
        // expected as the last marker.
        TestSupport.waitFor(() -> markers(map).size() == 3);
        assertEquals("Park 2", markers(map).get(2).getTitle());

        // The marker's position is projected to screen pixels so the tap lands on it.
        Point point = map.getProjection().toScreenLocation(marker(map, "Park").getPosition());
        tap(activity.findViewById(R.id.map), point.x, point.y);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpotDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent must carry the id the upload returned; a missing extra would read as
        // 0.
        assertEquals(park, details.getLongExtra(SpotDetailsActivity.SPOT_ID, 0));
    }

    /** the no-spots-near-you prompt shows on the first load and not on a later start */
    @Test
    public void noSpotsPromptShowsOnce() throws Exception {
        // Nothing was uploaded, so the first load around HOME finds no spots and must show the
        // prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mContext.getString(R.string.next_to_you_no_spot_have_been_added_be_the_first),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.dismiss();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reload icon's animation ends when loading finishes. The wait runs until that point,
        // and the newest dialog must still be the old prompt, so no second one was shown.
        View reloading = second.findViewById(R.id.map_reload_btn_img);
        second.findViewById(R.id.map_reload_btn).performClick();
        TestSupport.waitFor(() -> reloading.getAnimation() == null);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /** without location permission the map stays unset; once granted, the my-location button sets it up */
    @Test
    public void myLocationButtonSetsUpMapOncePermissionGranted() throws Exception {
        addSpot("Park", Spot.Type.Park, HOME.latitude, HOME.longitude);
        // Denied before the activity starts, so the first setup has no location permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = map(activity.findViewById(R.id.map));
        // Idling lets pending setup work run, so the false check below is not just a timing
        // effect.
        idle();
        assertFalse(map.isMyLocationEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // After granting, the button must complete the setup: my-location turns on and the nearby
        // park spot gets a marker.
        activity.findViewById(R.id.map_my_location_btn).performClick();
        TestSupport.waitFor(() -> markers(map).size() == 1);
        assertTrue(map.isMyLocationEnabled());
    }

    /** empty city -> field error; the drawer's search shows the city's bounds with one km*1000 circle; my location returns */
    @Test
    public void citySearchFromDrawerShowsBoundsAndOneRadiusCircle() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = map(activity.findViewById(R.id.map));
        // Read once; the later size checks rely on this being the map's live list of circles.
        List<Circle> circles = shapes(map, "getCircles");
        EditText city = activity.findViewById(R.id.options_search_city);
        assertEquals("Berlin", city.getText().toString());
        city.setText("");
        // An empty city must give a field error and draw no circle.
        activity.findViewById(R.id.options_map_search).performClick();
        assertEquals(mContext.getString(R.string.please_insert_a_valid_city), city.getError().toString());
        assertTrue(circles.isEmpty());

        city.setText("Hamburg");
        ((SeekBar) activity.findViewById(R.id.options_search_seekbar)).setProgress(5);
        // A seekbar value of 5 means a 5 km search. The circle radius is 5 × 1000 = 5000 m, and
        // getBounds(HAMBURG, 5) is what the camera must centre on and fully show.
        activity.findViewById(R.id.options_map_search).performClick();
        idle();
        LatLngBounds bounds = SpotLocationUtils.getBounds(HAMBURG, 5);
        // The centre is compared within 1e-6 degrees, as the camera target may differ slightly
        // from the computed centre.
        assertEquals(bounds.getCenter().latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(bounds.getCenter().longitude, map.getCameraPosition().target.longitude, 1e-6);
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(visible.contains(bounds.southwest) && visible.contains(bounds.northeast));
        assertEquals(1, circles.size());
        assertEquals(HAMBURG, circles.get(0).getCenter());
        assertEquals(5000, circles.get(0).getRadius(), 0);

        // My-location returns the camera to the GPS fix at zoom 13.
        activity.findViewById(R.id.map_my_location_btn).performClick();
        idle();
        assertEquals(HOME, map.getCameraPosition().target);
        assertEquals(13f, map.getCameraPosition().zoom, 0);
        city.setText("Berlin");
        ((SeekBar) activity.findViewById(R.id.options_search_seekbar)).setProgress(3);
        // A second search with 3 must replace the circle, leaving one circle of 3000 m.
        activity.findViewById(R.id.options_map_search).performClick();
        idle();
        assertEquals(1, circles.size());
        assertEquals(3000, circles.get(0).getRadius(), 0);
    }

    /** a tap on the edit map opens SetLocationActivity; unknown city -> toast, city search, map type, tap and set-position return the tapped point */
    @Test
    public void setLocationReturnsTappedPositionToSpotEdit() throws Exception {
        // A new spot of type Park; the marker on the pick screen later takes the park pin.
        Intent start = new Intent(mContext, SpotEditActivity.class)
                .putExtra(SpotEditActivity.SPOT_IS_NEW, true).putExtra(SpotEditActivity.SPOT_TYPE, "Park");
        SpotEditActivity edit = Robolectric.buildActivity(SpotEditActivity.class, start).setup().get();
        View editMap = edit.findViewById(R.id.new_spot_map);
        idle();
        // A tap on the small edit map must start SetLocationActivity for a result.
        tap(editMap, 10, 10);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SetLocationActivity.class.getName(), pick.getComponent().getClassName());

        SetLocationActivity setLocation = Robolectric.buildActivity(SetLocationActivity.class, pick).setup().get();
        View view = setLocation.findViewById(R.id.map);
        GoogleMap map = map(view);
        // "Atlantis" is unknown to CityGeocoder, so the search shows the not-found toast; the same
        // dialog is then reused for Hamburg.
        AlertDialog search = searchDialog(setLocation, "Atlantis");
        assertEquals(mContext.getString(R.string.sry_couldnt_find_this_city_try_another), ShadowToast.getTextOfLatestToast());
        cityField(search).setText("Hamburg");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A found city closes the dialog and places the single marker on it.
        assertFalse(search.isShowing());
        assertEquals(HAMBURG, markers(map).get(0).getPosition());
        setLocation.onOptionsItemSelected(new RoboMenuItem(R.id.action_set_map_satelite));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // The expected position is computed from the projection before the tap, at a quarter of
        // the map's width and height.
        LatLng tapped = map.getProjection().fromScreenLocation(new Point(view.getWidth() / 4, view.getHeight() / 4));
        tap(view, view.getWidth() / 4, view.getHeight() / 4);
        // The tap moves the one marker rather than adding a second, and keeps the park pin from
        // the spot type.
        assertEquals(1, markers(map).size());
        assertEquals(tapped, markers(map).get(0).getPosition());
        assertEquals(R.drawable.pin_park, markers(map).get(0).getIcon().getResourceId());
        // Setting the position finishes the screen with RESULT_OK and the picked coordinates in
        // its result intent.
        setLocation.onOptionsItemSelected(new RoboMenuItem(R.id.action_set_position));
        assertEquals(Activity.RESULT_OK, shadowOf(setLocation).getResultCode());
        assertTrue(setLocation.isFinishing());

        // The result goes back to the edit screen, paired with the intent it started.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(setLocation).getResultIntent());
        idle();
        // The next tap must pass the stored coordinates on as extras, showing the edit screen kept
        // the picked point.
        tap(editMap, 10, 10);
        Intent again = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(tapped.latitude, again.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LAT, 0), 0);
        assertEquals(tapped.longitude, again.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LONG, 0), 0);
    }

    /** show-on-map opens the map at the spot with nearby markers; a city search loads that city's spots */
    @Test
    public void spotOnMapShowsNearbyMarkersAndSearchesCities() throws Exception {
        // "Here" sits at HOME, "Near" 0.003° north of it, and "Harbour" at HAMBURG.
        long spot = addSpot("Here", Spot.Type.Hall, HOME.latitude, HOME.longitude);
        addSpot("Near", Spot.Type.Street, HOME.latitude + 0.003, HOME.longitude);
        addSpot("Harbour", Spot.Type.Longboard, HAMBURG.latitude, HAMBURG.longitude);
        Intent start = new Intent(mContext, SpotDetailsActivity.class).putExtra(SpotDetailsActivity.SPOT_ID, spot);
        SpotDetailsActivity details = Robolectric.buildActivity(SpotDetailsActivity.class, start).setup().get();
        // The action bar shows the spot's name once the details have loaded.
        TestSupport.waitFor(() -> "Here".equals(String.valueOf(details.getSupportActionBar().getTitle())));
        details.findViewById(R.id.map_show_on_map).performClick();
        Intent show = shadowOf(details).getNextStartedActivity();
        assertEquals(SpotLocationOnMapActivity.class.getName(), show.getComponent().getClassName());

        SpotLocationOnMapActivity onMap = Robolectric.buildActivity(SpotLocationOnMapActivity.class, show).setup().get();
        GoogleMap map = map(onMap.findViewById(R.id.map));
        // Only the two spots near HOME get markers; "Harbour" is out of range until Hamburg is
        // searched.
        TestSupport.waitFor(() -> markers(map).size() == 2);
        assertEquals(HOME, map.getCameraPosition().target);
        assertEquals(R.drawable.pin_street, marker(map, "Near").getIcon().getResourceId());

        // The search moves the camera to Hamburg and loads its spots, bringing the count to three.
        searchDialog(onMap, "Hamburg");
        TestSupport.waitFor(() -> markers(map).size() == 3);
        assertEquals(HAMBURG, map.getCameraPosition().target);
        assertEquals(R.drawable.pin_longboard, marker(map, "Harbour").getIcon().getResourceId());
        onMap.onOptionsItemSelected(new RoboMenuItem(R.id.action_map_hybrid));
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    /**
     * Restores every type filter to on and the map type to normal.
     */
    private static void resetFilters() {
        MapFragment.sShowHalls = MapFragment.sShowPark = MapFragment.sShowShops = true;
        MapFragment.sShowStreets = MapFragment.sShowLongboard = true;
        MapFragment.sMapType = GoogleMap.MAP_TYPE_NORMAL;
    }

    private long addSpot(String name, Spot.Type type, double lat, double lon) throws Exception {
        Spot spot = new Spot();
        spot.name = name;
        spot.type = type;
        spot.latitude = lat;
        spot.longitude = lon;
        spot.website = "";
        // A one-element array lets the callback hand the id back.
        String[] id = new String[1];
        RestAdapterHelper.create().create(SpotBackendService.class).uploadeSpot(spot, new Callback<String>() {
            public void success(String s, Response response) {
                id[0] = s;
            }

            public void failure(RetrofitError error) {
                // A failed upload rethrows the error instead of passing silently.
                throw error;
            }
        });
        TestSupport.waitFor(() -> id[0] != null);
        // The server returns the id as text; a non-numeric answer throws NumberFormatException.
        return Long.parseLong(id[0]);
    }

    private static void idle() {
        // Runs all main-looper work due within one second of the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the screen frame by frame for a second, so the drawer's slide runs to its end */
    private static void settle(Activity activity) {
        // The bitmap is only a drawing target. Forty steps of 25 ms add up to one second.
        // DrawerLayout advances its slide from computeScroll during draw, so idling alone would
        // not move it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static GoogleMap map(View mapView) {
        // The callback arrives through the main looper, so the map is read after idling; if it
        // never came, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** The map's markers or circles (package-private in the stand-in, as the real map lists none) */
    @SuppressWarnings("unchecked")
    private static <T> List<T> shapes(GoogleMap map, String getter) {
        try {
            // getDeclaredMethod also finds non-public methods, and setAccessible allows calling
            // them. Any reflective failure, such as a missing getter, becomes an AssertionError so
            // the test fails.
            Method method = GoogleMap.class.getDeclaredMethod(getter);
            method.setAccessible(true);
            return (List<T>) method.invoke(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<Marker> markers(GoogleMap map) {
        return shapes(map, "getMarkers");
    }

    private static Marker marker(GoogleMap map, String title) {
        // Returns the first marker with exactly this title; titles are unique within each test.
        for (Marker marker : markers(map)) {
            if (marker.getTitle().equals(title)) return marker;
        }
        throw new AssertionError("no marker " + title);
    }

    private static void tap(View view, float x, float y) {
        // A down at 0 ms and an up at 50 ms at the same point form a short tap. The idle
        // afterwards lets click and map handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static AlertDialog searchDialog(Activity activity, String city) {
        // Opens the search dialog and idles so it is showing before it is looked up as the newest
        // dialog.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_map_search));
        idle();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        cityField(search).setText(city);
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return search;
    }

    private static EditText cityField(AlertDialog search) {
        // The city field is the first child of the dialog's appcompat custom-view container.
        return (EditText) ((ViewGroup) search.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }
}
