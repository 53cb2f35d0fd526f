/*
 * Drives the spot screens end to end under Robolectric against a stub backend that setUp starts
 * for each test, and builds a Retrofit client that seeds users and spots directly. Helpers upload
 * spots, open the newest-spots list in MainActivity, tap a row to open SpotDetailsActivity and
 * wait until it has loaded, and follow started intents into the next activity. Backend answers are
 * delivered on the main looper, so every wait idles that looper while it polls. The field main is
 * set only by newestList, and later steps reuse it to pause, stop or restart the list screen.
 */
package de.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import de.daldabex.model.Spot;
import de.daldabex.model.User;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.spot.ImageViewPagerActivity;
import de.daldabex.ui.activities.spot.SpotDetailsActivity;
import de.daldabex.ui.activities.spot.SpotLocationOnMapActivity;
import de.daldabex.ui.activities.user.HunterDetailActivity;
import de.daldabex.ui.fragments.NewestSpotsFragment;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.UserUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import spotserver.SpotStubServer;

@RunWith(RobolectricTestRunner.class)
public class SpotsTest {

    private SpotStubServer server;
    private Application app;
    private SpotBackendService backend;
    /**
     * Controller of the MainActivity built by the latest newestList call. It stays null until that
     * helper runs, and tests drive the list screen's lifecycle through it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(null);
        app = RuntimeEnvironment.getApplication();
        backend = RestAdapterHelper.create().create(SpotBackendService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns an asynchronous Retrofit call into a blocking one. The callback stores either the body
     * or the RetrofitError in a one-element array, which the lambda can capture, and waitFor idles
     * the looper until the slot is filled. Failures are returned rather than thrown, so a caller
     * that casts the result gets a ClassCastException on a backend error. A null success body
     * never ends the wait, which then fails at the 10-second limit.
     */
    private Object call(Consumer<Callback<Object>> request) throws Exception {
        final Object[] answer = {null};
        request.accept(new Callback<Object>() {
            public void success(Object o, Response response) { answer[0] = o; }
            public void failure(RetrofitError error) { answer[0] = error; }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Creates the user on the backend and stores the returned User through UserUtils.saveUser, so
     * later screens see a logged-in user. The raw Callback cast bridges Callback<Object> to the
     * service's typed parameter.
     */
    private void login(String mail) throws Exception {
        User user = new User();
        user.userId = mail;
        user.firstName = "Ann";
        user.lastName = "Lee";
        UserUtils.saveUser((User) call(cb -> backend.createUser(user.toString(), (Callback) cb)));
    }

    /**
     * Builds a spot with fixed values that later asserts depend on: the city line, price 5 shown
     * as 5.0, and coordinates 52.5,13.4 in the navigation link. It also gives two image URLs on
     * the stub server, which makes the photo pager two pages long.
     */
    private Spot spot(String name, Spot.Type type, String editor, Spot.Obstacle... obstacles) {
        Spot spot = new Spot();
        spot.name = name;
        spot.type = type;
        spot.description = "Smooth";
        spot.website = "";
        spot.country = "Germany";
        spot.cityName = "Berlin";
        spot.latitude = 52.5;
        spot.longitude = 13.4;
        spot.price = 5;
        spot.lastEditedUserId = editor;
        spot.obstacles = Arrays.asList(obstacles);
        spot.imgUrls = Arrays.asList(server.getUrl() + "/images/a.png", server.getUrl() + "/images/b.png");
        spot.alldayOpen = true;
        return spot;
    }

    /**
     * The backend answers with the new spot id as a string, which is parsed to a long here. A
     * RetrofitError answer fails the String cast.
     */
    private long upload(Spot spot) throws Exception {
        return Long.parseLong((String) call(cb -> backend.uploadeSpot(spot, (Callback) cb)));
    }

    private long upload(String name, Spot.Type type, String editor, Spot.Obstacle... obstacles) throws Exception {
        return upload(spot(name, type, editor, obstacles));
    }

    /**
     * Idles the looper first so that a click's startActivity has been recorded. Then takes the
     * next started intent from the application shadow, checks its target class and builds that
     * activity from the same intent, so its extras reach it. If nothing was started, this throws a
     * NullPointerException.
     */
    private <T extends Activity> T next(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clears the first-run flag before building MainActivity; on a first run the app hands over to
     * LoginOptionsActivity instead, as UsersTest shows. Each call builds a new MainActivity,
     * selects the newest-spots item and overwrites main.
     */
    private RecyclerView newestList() {
        Preferences.setFirstRun(app, false);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_newest_spots));
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().findViewById(R.id.recycleview);
    }

    /**
     * Waits until the adapter holds the row, then scrolls to it and idles so that a view holder is
     * bound at that position. Without the scroll, findViewHolderForAdapterPosition can return null
     * for an off-screen row.
     */
    private SpotDetailsActivity tapRow(RecyclerView list, int position) throws Exception {
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(SpotDetailsActivity.class);
    }

    /**
     * Uses the spot's index in server.getSpots() as its row in the list, so it relies on both
     * having the same order. The loop has no bound, so an id the server lacks ends in an
     * IndexOutOfBoundsException.
     */
    private SpotDetailsActivity details(long spotId) throws Exception {
        RecyclerView list = newestList();
        int row = 0;
        while (server.getSpots().get(row).spotId != spotId) row++;
        return loaded(tapRow(list, row));
    }

    /**
     * The details screen counts as loaded once its progress/error container is gone.
     */
    private SpotDetailsActivity loaded(SpotDetailsActivity details) throws Exception {
        TestSupport.waitFor(() -> details.findViewById(R.id.progress_error_container).getVisibility() == View.GONE);
        return details;
    }

    /**
     * Returns the intent the click started through this activity, or null if it started none.
     */
    private Intent click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CharSequence title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    // pages of 15, the next when scrolled near the end; a refresh reloads the newest page; a tap opens the spot
    @Test
    public void newestSpotsPageOnScrollReloadOnRefreshAndOpenTheTappedSpot() throws Exception {
        // 31 uploads with pages of 15: the first scroll loads the second page, giving 30 rows, and
        // the 31st spot stays unloaded.
        for (int i = 0; i < 31; i++) upload("Spot " + i, Spot.Type.Street, null);
        RecyclerView list = newestList();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        list.scrollToPosition(10);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 30);
        // The list is newest first, so row 29 of spots 0 to 30 is Spot 1.
        assertEquals("Spot 1", title(loaded(tapRow(list, 29))));
        upload("Spot 31", Spot.Type.Street, null);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // SwipeRefreshLayout keeps its listener in a private field. Reading it by reflection fires
        // the same refresh a swipe would, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // After the refresh only the newest page remains: with 32 spots, rows 0 to 14 are Spot 31
        // down to Spot 17.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertFalse(refresh.isRefreshing());
        assertEquals("Spot 31", title(loaded(tapRow(list, 0))));
        assertEquals("Spot 17", title(loaded(tapRow(list, 14))));
    }

    // paging goes on from the list's end, after a failed page and after a reload at resume
    @Test
    public void newestSpotsPageAgainAfterAFailedPageAndAfterAReload() throws Exception {
        // 17 spots make one full page of 15 plus a second page of 2.
        for (int i = 0; i < 17; i++) upload("Spot " + i, Spot.Type.Street, null);
        RecyclerView list = newestList();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        refresh.setRefreshing(true);
        // Switches the backend URL away from the stub so that the page the scroll below requests
        // fails. The URL is set back right after the failure.
        System.setProperty("spot.backend.url", "http://localhost:1");
        list.scrollToPosition(14);
        // The refresh indicator set above has to be cleared by the failed page, and this wait
        // checks that the failure was handled.
        TestSupport.waitFor(() -> !refresh.isRefreshing());
        System.setProperty("spot.backend.url", server.getUrl());
        // Each round scrolls back and forth to trigger paging again and expects all 17 rows. It
        // then sets the static sUpdateList flag and pauses and resumes MainActivity, after which
        // only the first page of 15 should remain.
        for (int round = 0; round < 2; round++) {
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(14);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 17);
            NewestSpotsFragment.sUpdateList = true;
            main.pause().resume();
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);
        }
    }

    // the details; a photo opens the viewer at that photo, the last editor his profile
    @Test
    public void detailsLeadToThePhotoViewerAndTheLastEditor() throws Exception {
        login("ann@example.com");
        SpotDetailsActivity details = details(upload("Ledges", Spot.Type.Street, "ann@example.com"));
        assertEquals("Ledges", title(details));
        assertEquals("Berlin, Germany", text(details, R.id.spot_details_city_country));
        assertEquals("Ann Lee", text(details, R.id.spot_user_name));
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView()
                .findViewById(R.id.detail_spot_img).performClick();
        ImageViewPagerActivity viewer = next(ImageViewPagerActivity.class);
        assertFalse(viewer.isFinishing());
        assertEquals(app.getString(R.string.app_name), title(viewer));
        ViewPager photos = viewer.findViewById(R.id.view_pager);
        assertEquals(2, photos.getAdapter().getCount());
        // The viewer has to open at index 1, the photo that was clicked.
        assertEquals(1, photos.getCurrentItem());
        // The last editor's row should open HunterDetailActivity with the editor's id as the
        // HUNTER_ID extra.
        Intent hunter = click(details, R.id.user_container);
        assertEquals(HunterDetailActivity.class.getName(), hunter.getComponent().getClassName());
        assertEquals("ann@example.com", hunter.getStringExtra(HunterDetailActivity.HUNTER_ID));
    }

    // the viewer closes without its photo list
    @Test
    public void photoViewerWithoutPhotosCloses() {
        // Built without an intent, so it has no photo list, and the activity should already be
        // finishing once setup returns.
        assertTrue(Robolectric.buildActivity(ImageViewPagerActivity.class).setup().get().isFinishing());
    }

    // obstacles, opening hours, price and website by spot type
    @Test
    public void infoTextDependsOnTheSpotType() throws Exception {
        // A street spot with a null website: the expected text holds only the description and the
        // obstacles.
        Spot noWebsite = spot("Street", Spot.Type.Street, null, Spot.Obstacle.Ledge);
        noWebsite.website = null;
        long street = upload(noWebsite);
        Spot park = spot("Park", Spot.Type.Park, null, Spot.Obstacle.Bowl);
        park.website = "http://park.example.com";
        long parkId = upload(park);
        assertEquals("Smooth\n\nObstacles\n\t- " + app.getString(R.string.obstacle_ledge) + "\n",
                text(details(street), R.id.spot_informations));
        // The park spot adds opening hours, the price as a decimal and the website, and each block
        // is separated by a blank line.
        assertEquals("Smooth\n\nObstacles\n\t- " + app.getString(R.string.obstacle_bowl)
                + "\n\nOpening hours: open all day\nPrice: 5.0\n\nWebsite\nhttp://park.example.com\n",
                text(details(parkId), R.id.spot_informations));
    }

    // like and unlike change the count, the stored state and the backend's count
    @Test
    public void likeTwiceReturnsToTheStartCount() throws Exception {
        long id = upload("Ledges", Spot.Type.Street, null);
        SpotDetailsActivity details = details(id);
        // The first click likes (1) and the second unlikes (0). Each round checks the label, the
        // like flag stored in Preferences under the spot id, and waits until the server's count
        // matches.
        for (int likes : new int[] {1, 0}) {
            click(details, R.id.spot_informations_likes_btn);
            assertEquals(likes + " Likes", text(details, R.id.spot_informations_likes));
            assertEquals(likes == 1, Preferences.getBoolean(app, String.valueOf(id)));
            TestSupport.waitFor(() -> server.getSpot(id).likes == likes);
        }
    }

    // the favourite toggle is stored and shows again after a restart of the screen
    @Test
    public void favouriteSurvivesARestartOfTheScreen() throws Exception {
        SpotDetailsActivity details = details(upload("Ledges", Spot.Type.Street, null));
        // After each toggle, a fresh SpotDetailsActivity is built from the same intent. The icon
        // must therefore come from stored state, not from the old instance.
        for (int icon : new int[] {R.drawable.favorite_checked, R.drawable.favorite_unchecked}) {
            details.onOptionsItemSelected(new RoboMenuItem(R.id.action_spot_favorite));
            details = loaded(Robolectric.buildActivity(SpotDetailsActivity.class, details.getIntent()).setup().get());
            Toolbar toolbar = details.findViewById(R.id.toolbar);
            assertEquals(icon, shadowOf(toolbar.getMenu().findItem(R.id.action_spot_favorite).getIcon()).getCreatedFromResId());
        }
        // The second toggle removed the favourite, so the latest toast is the removal message.
        assertEquals(app.getString(R.string.removed_from_favorites), ShadowToast.getTextOfLatestToast());
    }

    // only the owner sees delete; a delete removes the spot and reloads the list
    @Test
    public void onlyTheOwnerSeesDeleteAndDeletingRefreshesTheList() throws Exception {
        login("ann@example.com");
        long other = upload("Other", Spot.Type.Street, "bob@example.com");
        long own = upload("Own", Spot.Type.Street, "ann@example.com");
        // A spot last edited by another user hides the delete button.
        assertEquals(View.GONE, details(other).findViewById(R.id.delete_btn).getVisibility());
        SpotDetailsActivity details = details(own);
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete_btn).getVisibility());
        // MainActivity is paused and stopped before the delete, so that restart and resume below
        // play the return to the list and should reload it.
        main.pause().stop();
        click(details, R.id.delete_btn);
        TestSupport.waitFor(details::isFinishing);
        assertNull(server.getSpot(own));
        main.restart().resume();
        RecyclerView list = main.get().findViewById(R.id.recycleview);
        // Only the other user's spot remains.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    // report, show on map, navigate from the last position; edit asks a logged-out user to log in
    @Test
    public void actionsStartMailMapNavigationAndLoginPrompt() throws Exception {
        SpotDetailsActivity details = details(upload("Ledges", Spot.Type.Street, null));
        // The report button starts a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT, as Intent.createChooser packs it.
        Intent mail = click(details, R.id.spot_report_btn).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + app.getString(R.string.support_mail), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ledges"));
        Intent map = click(details, R.id.map_show_on_map);
        assertEquals(SpotLocationOnMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(52.5, map.getDoubleExtra(SpotLocationOnMapActivity.EXTRA_LAT, 0), 0);
        // Granting the location permission and setting a last known GPS fix gives navigation a
        // start point. The expected link uses that fix as saddr and the spot as daddr.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.1);
        here.setLongitude(11.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Intent navigate = click(details, R.id.map_navigate_to);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertTrue(navigate.getDataString().endsWith("saddr=48.1,11.5&daddr=52.5,13.4"));
        // No user is logged in here, so edit shows a dialog, and its positive button has to start
        // LoginOptionsActivity.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_spot_edit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginOptionsActivity.class);
    }

    // an unknown spot and a backend that is down show the error views
    @Test
    public void failedLoadsShowTheErrorViews() throws Exception {
        long id = upload("Gone", Spot.Type.Street, null);
        RecyclerView list = newestList();
        // The spot is deleted directly on the backend, so the row the list shows leads to a spot
        // the backend no longer has.
        call(cb -> backend.deleteSpot(String.valueOf(id), cb));
        SpotDetailsActivity details = tapRow(list, 0);
        TestSupport.waitFor(() -> details.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        // With the server stopped, the request from a fresh MainActivity's list fails and the
        // generic error text shows.
        server.stop();
        newestList();
        TestSupport.waitFor(() -> main.get().findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.something_went_wrong), text(main.get(), R.id.error_text));
    }
}
