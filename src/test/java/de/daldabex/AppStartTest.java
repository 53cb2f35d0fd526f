/*
 * Robolectric tests of the start sequence and the main menu, run against a stub server with both
 * location permissions granted. launch resolves the manifest's launcher activity as the home
 * screen would and passes the intent to start, which builds the activity, runs its setup and idles
 * the main looper. next reads the intent an activity started, so each test can follow a chain of
 * screens by feeding it back into start. Stored state such as the first-run flag and a saved user
 * stays across launches within a test. As a result, a later launch in the same test can behave
 * differently from the first one.
 */
package de.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import de.daldabex.model.User;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.user.HunterDetailActivity;
import de.daldabex.ui.dialogs.NotificationDialog;
import de.daldabex.ui.fragments.HunterRankingFragment;
import de.daldabex.ui.fragments.MapFragment;
import de.daldabex.ui.fragments.NewestSpotsFragment;
import de.daldabex.ui.fragments.NewsFragment;
import de.daldabex.ui.fragments.SpotSearchOptionsFragment;
import de.daldabex.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import spotserver.SpotStubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private SpotStubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer(null);
        // With location already granted the map screen can start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Starts the manifest's launcher activity the way the home screen does. */
    private static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity picks the activity declared for MAIN and LAUNCHER in this package; if
        // the manifest declared none, launcher would be null and the next line would throw.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        // The component is set explicitly so that start can read the class name from the intent.
        intent.setClassName(context, launcher.activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    private static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component; asSubclass throws ClassCastException if the
        // class is not an Activity, and an intent without a component fails with a
        // NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume so its views and menu exist;
        // the idle then runs work posted during those steps.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment fragmentIn(Activity activity, int id) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    private static Intent next(Activity activity) {
        // Returns null when the activity started nothing; each call removes the intent it returns,
        // so a second call does not see it again.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertShowsMap(Activity activity) {
        assertTrue(activity instanceof MainActivity);
        assertFalse(activity.isFinishing());
        // The content container must hold the map and the drawer container the search options.
        assertTrue(fragmentIn(activity, R.id.content) instanceof MapFragment);
        assertTrue(fragmentIn(activity, R.id.drawer) instanceof SpotSearchOptionsFragment);
    }

    /** first run shows the login options; remind me later leads to the map; a second start goes there directly. */
    @Test
    public void firstRunShowsLoginOptionsThenTheMap() throws Exception {
        // On the first run the launcher finishes itself and starts another screen.
        Activity first = launch();
        assertTrue(first.isFinishing());
        Activity login = start(next(first));
        assertTrue(login instanceof LoginOptionsActivity);

        // Choosing remind-me-later finishes the login options and starts the next screen, which
        // must be the map.
        login.findViewById(R.id.remind_me_later).performClick();
        assertTrue(login.isFinishing());
        assertShowsMap(start(next(login)));

        // The first-run flag is now stored, so the launcher stays and starts nothing.
        Activity second = launch();
        assertShowsMap(second);
        assertNull(next(second));
    }

    /** each menu entry opens its screen; profile and logout only when logged in. */
    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        // The first launch uses up the first run, so the second one yields the main activity with
        // its menu.
        launch();
        Activity main = launch();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // While logged out, only the login entry is visible.
        assertTrue(menu.findItem(R.id.action_login).isVisible());
        assertFalse(menu.findItem(R.id.action_profile).isVisible());
        assertFalse(menu.findItem(R.id.action_logout).isVisible());

        // Parallel arrays: selecting ids[i] must put screens[i] into the content container. The
        // order ends on the map, so the main screen is left as it started.
        int[] ids = {R.id.action_newest_spots, R.id.action_ranking, R.id.action_news, R.id.action_map};
        Class<?>[] screens = {NewestSpotsFragment.class, HunterRankingFragment.class, NewsFragment.class, MapFragment.class};
        for (int i = 0; i < ids.length; i++) {
            // performIdentifierAction returns true only when the item was found and handled.
            assertTrue(menu.performIdentifierAction(ids[i], 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], fragmentIn(main, R.id.content).getClass());
        }
        menu.performIdentifierAction(R.id.action_notifications, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The notifications entry adds a NotificationDialog fragment; the check looks for one
        // among the fragments whose dialog is showing.
        assertTrue(((AppCompatActivity) main).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NotificationDialog && ((NotificationDialog) f).getDialog().isShowing()));
        menu.performIdentifierAction(R.id.action_login, 0);
        assertEquals(LoginOptionsActivity.class.getName(), next(main).getComponent().getClassName());

        // Saving a user counts as logged in; a fresh launch rebuilds the menu from that state.
        User user = new User();
        user.userId = "hunter-1";
        UserUtils.saveUser(user);
        main = launch();
        menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_login).isVisible());
        menu.performIdentifierAction(R.id.action_profile, 0);
        Intent profile = next(main);
        assertEquals(HunterDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the saved user's id as its hunter extra.
        assertEquals("hunter-1", profile.getStringExtra(HunterDetailActivity.HUNTER_ID));
        // Logging out must clear the user and make the same menu show the login entry again,
        // without a new launch.
        menu.performIdentifierAction(R.id.action_logout, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserUtils.isLoggedIn());
        assertTrue(menu.findItem(R.id.action_login).isVisible());
    }
}
