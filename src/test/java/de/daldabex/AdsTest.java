/*
 * Robolectric tests that check ads on unpaid screens, each against its own stub server started in
 * setUp and stopped in tearDown. The first test opens the main activity and visits two content
 * fragments, the start screen and the newest spots. For each one it checks that the banner and the
 * remove-ads menu entry are visible, then calls the fragment's purchase callback and expects the
 * banner to go. The second test uploads a spot through the Retrofit backend service and opens its
 * details screen. It then marks the spot as a favourite and checks the dialog that appears.
 */
package de.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import de.daldabex.model.Spot;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.ui.activities.spot.SpotDetailsActivity;
import de.daldabex.ui.fragments.BaseFragment;
import de.daldabex.net.SpotBackendService;
import de.daldabex.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import spotserver.SpotStubServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private SpotStubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // the map and the newest list show their banner while unpaid; the purchase callback hides it
    @Test
    public void bannersShowWhileUnpaidAndAPurchaseHidesThem() {
        // Without this the main activity treats the start as a first run and hands over to the
        // login options, as AppStartTest shows.
        Preferences.setFirstRun(app, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 0 entry selects no menu item, so the first pass checks the fragment the activity
        // starts with; the second pass switches to the newest spots first.
        for (int item : new int[] {0, R.id.action_newest_spots}) {
            if (item != 0) main.onOptionsItemSelected(new RoboMenuItem(item));
            // Idling the main looper lets the fragment transaction and its view setup finish
            // before the content fragment is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            BaseFragment fragment = (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
            View banner = fragment.getView().findViewById(R.id.adView);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_remove_ads).isVisible());
            // Choosing remove-ads only starts the purchase, so the banner must still be visible
            // until the purchase callback below arrives.
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove_ads));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, banner.getVisibility());
            // The callback is called directly with the remove-ads product id from resources and
            // null purchase details, as if the store had confirmed the purchase.
            fragment.onProductPurchased(app.getString(R.string.purchase_remove_ads), null);
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    // the spot details show their banner and load the full-screen ad, shown on marking a favourite
    @Test
    public void spotDetailsShowTheFullScreenAdWhileUnpaid() throws Exception {
        Spot spot = new Spot();
        spot.name = "Ledges";
        spot.type = Spot.Type.Street;
        spot.website = "";
        // A one-element array lets the anonymous callback hand the new id back to the test method.
        final String[] id = {null};
        RestAdapterHelper.create().create(SpotBackendService.class).uploadeSpot(spot, new Callback<String>() {
            public void success(String s, Response response) { id[0] = s; }
            public void failure(RetrofitError error) { }
        });
        // The upload answers asynchronously, so the test waits until the callback has stored the
        // id.
        TestSupport.waitFor(() -> id[0] != null);
        Intent intent = new Intent(app, SpotDetailsActivity.class).putExtra(SpotDetailsActivity.SPOT_ID, Long.parseLong(id[0]));
        SpotDetailsActivity details = Robolectric.buildActivity(SpotDetailsActivity.class, intent).setup().get();
        // The progress or error container going to GONE is taken as the sign that the spot
        // finished loading.
        TestSupport.waitFor(() -> details.findViewById(R.id.progress_error_container).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, details.findViewById(R.id.adView).getVisibility());
        details.onOptionsItemSelected(new RoboMenuItem(R.id.action_spot_favorite));
        // A please-wait progress dialog could also be the newest dialog, so the check excludes it
        // and then requires that the dialog found is open.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertFalse(ad instanceof ProgressDialog);
        assertTrue(ad.isShowing());
    }
}
