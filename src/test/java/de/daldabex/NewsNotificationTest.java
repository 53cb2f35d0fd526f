/*
 * Robolectric tests for the news list and the notification settings dialog that MainActivity opens
 * from its menu. Each test runs against a SpotStubServer that serves a news fixture, and each test
 * builds a fresh activity through openMenu. The settings tests first seed Preferences, then open
 * the dialog and drive its widgets. They then read Preferences back, and the registration test
 * also polls the server for the stored device. The CityGeocoder shadow makes city lookups fixed:
 * Hamburg resolves to set coordinates and every other name finds nothing.
 */
package de.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import de.daldabex.push.PushDevice;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.utils.Preferences;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import spotserver.SpotStubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsNotificationTest.CityGeocoder.class)
public class NewsNotificationTest {

    /**
     * Stub backend created per test; setUp starts it and tearDown stops it, so no server outlives
     * a test.
     */
    private SpotStubServer mServer;
    /**
     * Application context used to seed and read Preferences; the dialog reads the same store, so
     * values written here are what it shows.
     */
    private Context mContext;

    /** Answers the app's blocking name lookup, which ShadowGeocoder leaves to the absent location service on SDK 35; an unknown name gets null, as from a device without geocoding backend. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Answers synchronously on the caller's thread, so the listener has already run when the
         * lookup call returns. The bounding-box arguments are ignored, and the match is exact and
         * case-sensitive, so "hamburg" would find nothing.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double llLat, double llLon, double urLat,
                double urLon, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            if (name.equals("Hamburg")) {
                Address address = new Address(Locale.GERMANY);
                address.setLocality(name);
                address.setLatitude(53.55);
                address.setLongitude(9.99);
                found.add(address);
            }
            // An empty result is passed on as null; "Atlantis" in the refusal test takes this
            // branch.
            listener.onGeocode(found.isEmpty() ? null : found);
        }
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Set before openMenu builds MainActivity, so the activity is created with the first-run
        // flag already cleared.
        Preferences.setFirstRun(mContext, false);
        // The news fixture supplies the three rows the list test expects; the settings tests use
        // the same server to receive the device registration.
        mServer = TestSupport.startServer("stubs/spotserver/news.json");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Each call builds a new, fully set-up activity. Idling the main looper after the click runs
     * posted work, such as fragment transactions or showing a dialog, before the caller looks for
     * views.
     */
    private MainActivity openMenu(int itemId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(itemId);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Unchecked cast: an id whose view is not a TextView throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** the rows show the backend's news, newest first; a tap opens the web screen with its url. */
    @Test
    public void newsRowsShowTheBackendsNewsAndATapOpensTheWebScreen() throws Exception {
        MainActivity activity = openMenu(R.id.action_news);
        // The fragment placed in R.id.content has the RecyclerView as its root view, so getView is
        // cast directly.
        final RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        // News load asynchronously; this polls until all three fixture items are in the adapter.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no child views until it is measured and laid out. An exact
        // 480x3000 box is tall enough to bind all three rows, so child indexes 0 to 2 match
        // adapter positions 0 to 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);

        View row = list.getChildAt(0);
        assertEquals("New skate park opens at the harbour", text(row, R.id.tv_title));
        assertEquals("Spot Hunter Team", text(row, R.id.tv_author));
        assertEquals("The city opened a new skate park with a bowl and a street course.", text(row, R.id.tv_description));
        // Only the " - " prefix and the year are checked, since the rest of the date text depends
        // on locale and time zone.
        assertTrue(text(row, R.id.tv_date).startsWith(" - ") && text(row, R.id.tv_date).contains("2016"));
        assertEquals("Welcome to Spot Hunter", text(list.getChildAt(2), R.id.tv_title));

        // The middle row is clicked; its title and url are what the web screen must show.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent; building the activity from it runs its
        // setup so the title and WebView exist.
        Activity web = Robolectric.buildActivity(FinestWebViewActivity.class, intent).setup().get();
        // The WebView is taken as the second child of the content view's first child, so this
        // depends on the web screen's view layout.
        ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ranking season starts", web.getTitle().toString());
        assertEquals("https://example.com/news/ranking-season", shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());
    }

    /**
     * The dialog shown by the menu click is the latest dialog.
     */
    private AlertDialog openNotifications() {
        openMenu(R.id.action_notifications);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** the dialog shows the stored settings; OK with a known city stores them and registers the device. */
    @Test
    public void okWithAKnownCityStoresTheSettingsAndRegistersTheDevice() throws Exception {
        // Seeded before the dialog opens, because the dialog takes its initial values from these
        // preferences.
        Preferences.setPushForCity(mContext, "Berlin");
        Preferences.setRadiusForPush(mContext, 40);
        Preferences.setHasNewsEnabled(mContext, false);
        AlertDialog dialog = openNotifications();
        EditText city = dialog.findViewById(R.id.et_search_city);
        SeekBar radius = dialog.findViewById(R.id.seekbar_radius);
        assertEquals("Berlin", city.getText().toString());
        assertEquals(40, radius.getProgress());
        assertEquals("40 km", text(dialog.getWindow().getDecorView(), R.id.tv_radius));
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_news_notifiactions)).isChecked());
        // Spot push was not enabled, so the city field starts disabled; clicking the spot checkbox
        // below enables it.
        assertFalse(city.isEnabled());

        dialog.findViewById(R.id.cb_spot_notifiactions).performClick();
        assertTrue(city.isEnabled());
        city.setText("Hamburg");
        radius.setProgress(30);
        // OK sends "Hamburg" through CityGeocoder, which answers synchronously, so the settings
        // are stored by the time performClick returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Hamburg", Preferences.getPushForCity(mContext));
        assertEquals(30, Preferences.getRadiusForPush(mContext));
        assertEquals(53.55, Preferences.getPushLocationLat(mContext), 1e-9);
        assertEquals(9.99, Preferences.getPushLocationLon(mContext), 1e-9);
        assertTrue(Preferences.hasSpotPushEnabled(mContext));
        // Stays false as seeded, because the news checkbox was never touched.
        assertFalse(Preferences.hasNewsPushEnabled(mContext));

        // Requests the registration token the way the app does; the lookup below relies on getting
        // the same token the app registered with.
        final String token = GoogleCloudMessaging.getInstance(mContext).register("YOUR_GCM_SENDER_ID");
        // Registration reaches the server asynchronously, so the test polls until the device is
        // stored.
        TestSupport.waitFor(() -> mServer.getPushDevice(token) != null);
        PushDevice device = mServer.getPushDevice(token);
        assertEquals(53.55, device.latitude, 1e-9);
        assertEquals(9.99, device.longitude, 1e-9);
        assertEquals(30, device.radiusToNotifiy);
        assertEquals(PushDevice.PlatformType.ANDROID, device.platformType);
    }

    /** an empty city gives the field error, an unknown one a toast; the dialog stays and nothing is stored. */
    @Test
    public void anEmptyOrUnknownCityIsRefusedAndNothingIsStored() {
        // Push enabled up front, so the city field starts enabled.
        Preferences.setHasPushEnabled(mContext, true);
        AlertDialog dialog = openNotifications();
        EditText city = dialog.findViewById(R.id.et_search_city);
        assertTrue(city.isEnabled());

        // An empty field is refused with an error on the field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(mContext.getString(R.string.please_insert_a_valid_city), String.valueOf(city.getError()));
        city.setText("Atlantis");
        // CityGeocoder returns null for this name, which leads to the toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(mContext.getString(R.string.sry_couldnt_find_this_city_try_another), ShadowToast.getTextOfLatestToast());

        assertTrue(dialog.isShowing());
        // Nothing stored: the city stays null and the latitude keeps its default of 0.
        assertNull(Preferences.getPushForCity(mContext));
        assertEquals(0, Preferences.getPushLocationLat(mContext), 0);
    }

    /** turning spot push off greys the location part and stores the choice without a city check. */
    @Test
    public void spotPushOffDisablesTheLocationAndIsStoredWithoutCityCheck() {
        Preferences.setHasPushEnabled(mContext, true);
        AlertDialog dialog = openNotifications();
        // Spot push starts enabled, so this click turns it off.
        dialog.findViewById(R.id.cb_spot_notifiactions).performClick();
        assertFalse(dialog.findViewById(R.id.et_search_city).isEnabled());
        assertFalse(dialog.findViewById(R.id.seekbar_radius).isEnabled());
        assertFalse(dialog.findViewById(R.id.my_position).isEnabled());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(Preferences.hasSpotPushEnabled(mContext));
        // Saving with spot push off writes an empty city string instead of leaving it null.
        assertEquals("", Preferences.getPushForCity(mContext));
    }
}
