/*
 * Robolectric tests for creating and editing spots. They cover the add button and type chooser in
 * MainActivity, the SpotEditActivity form, the SetLocationActivity position picker and the edit
 * action in SpotDetailsActivity. Each test runs against a SpotStubServer that starts empty.
 * Helpers log in and store spots through the app's own Retrofit service, so the screens see them
 * as backend data. Robolectric only records started activities, so helpers capture each intent and
 * either build the target activity from it or feed back a result with receiveResult. They idle the
 * main looper after each interaction. Assertions read the server's stored spots, the latest
 * dialog's message or a field's error.
 */
package de.daldabex;

import static de.daldabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.maps.model.LatLng;

import de.daldabex.model.Spot;
import de.daldabex.model.User;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.spot.SetLocationActivity;
import de.daldabex.ui.activities.spot.SpotDetailsActivity;
import de.daldabex.ui.activities.spot.SpotEditActivity;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.UserUtils;
import de.daldabex.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import spotserver.SpotStubServer;

/**
 * Native graphics make bitmaps really encode and decode, so png() yields decodable PNG bytes and
 * the downloaded photo's width can be measured.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SpotEditTest.BerlinGeocoder.class)
public class SpotEditTest {

    /**
     * Reverse lookup returns Germany/Berlin for any coordinate, so a new spot's country and city
     * are those no matter which position was picked.
     */
    @Implements(Geocoder.class)
    public static class BerlinGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.ENGLISH);
            address.setCountryName("Germany");
            address.setLocality("Berlin");
            return Collections.singletonList(address);
        }
    }

    /**
     * Started empty for every test by setUp and stopped by tearDown.
     */
    private SpotStubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(null);
        Preferences.setFirstRun(RuntimeEnvironment.getApplication(), false);
        // Granted up front, so the app's permission checks for network and fine location pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
        // The edit test switches the default locale to German; resetting it to US here keeps later
        // tests from inheriting that.
        Locale.setDefault(Locale.US);
    }

    // map add button -> Park form with gallery and camera photos, hours, position -> stored spot
    @Test
    public void newParkSpotFromTheMapIsStoredWithItsValuesOwnerAndPlace() throws Exception {
        // The user the server returns is kept as the expected owner of the new spot.
        User user = logIn("anna@example.com", User.LoginType.App);
        // Chooser position 1 is the Park type, as the stored type below shows.
        SpotEditActivity edit = chooseType(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
        type(edit, R.id.spot_name, "Mellowpark");
        type(edit, R.id.spot_price, "2.50");
        type(edit, R.id.spot_website, "http://mellowpark.example");
        click(edit, R.id.new_spot_obstacle_ledge);
        click(edit, R.id.new_spot_obstacle_bowl);
        setTime(edit, R.id.spot_open_from, 9, 30);
        setTime(edit, R.id.spot_open_till, 20, 0);
        addGalleryPhoto(edit);
        // A 30x40 camera photo plus the 40x30 gallery photo give the two image urls asserted
        // below.
        addCameraPhoto(edit, png(30, 40));
        Intent position = pickPosition(edit);
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        // The upload is asynchronous; the test polls until the server holds exactly one spot.
        waitFor(() -> server.getSpots().size() == 1);

        Spot spot = server.getSpots().get(0);
        // The typed "2.50" is stored as the float 2.5, so the joined string reads "2.5".
        assertEquals("Park Mellowpark 2.5 http://mellowpark.example", spot.type + " " + spot.name + " "
                + spot.price + " " + spot.website);
        assertEquals(Arrays.asList(Spot.Obstacle.Ledge, Spot.Obstacle.Bowl), spot.obstacles);
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
        // Formatting with HH:mm compares only the picked times of day, 09:30 and 20:00.
        assertEquals("09:30-20:00", hours.format(spot.openFrom) + "-" + hours.format(spot.openTill));
        assertEquals(2, spot.imgUrls.size());
        assertEquals(user.userId, spot.ownerUserId);
        assertEquals("Germany/Berlin", spot.country + "/" + spot.cityName);
        // A delta of 0 requires the picked coordinates to reach the server unchanged.
        assertEquals(position.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LAT, 0), spot.latitude, 0);
        assertEquals(position.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LONG, 0), spot.longitude, 0);
        // The success message shows only after the upload finishes, so the test polls for it.
        waitFor(() -> message().equals(edit.getString(R.string.spot_has_been_successfully_saved)));
    }

    // details' edit action -> filled form with the downloaded photo -> update of the same spot
    @Test
    public void editFromDetailsUpdatesTheSameSpotKeepsItsPhotoAndOffersFacebookSharing() throws Exception {
        // A user with the Facebook login type; the edit is expected to end by starting
        // FacebookActivity.
        logIn("facebook-42", User.LoginType.Facebook);
        // The stored spot has one 40x30 photo, a price of 12.5 and a ledge.
        long id = storeSpot();
        // German is set before the details and form screens are built, so they run under a locale
        // with a comma as the decimal separator. The assertion of 12.5 later shows the price
        // survives the edit unchanged.
        Locale.setDefault(Locale.GERMANY);
        SpotDetailsActivity details = openDetails(id);
        shadowOf(details).clickMenuItem(R.id.action_spot_edit);
        SpotEditActivity edit = Robolectric.buildActivity(SpotEditActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        GridView photos = edit.findViewById(R.id.spot_img_gridview);
        // The existing photo downloads asynchronously into the grid; one entry means it arrived.
        waitFor(() -> photos.getAdapter().getCount() == 1);
        assertEquals("Old name", ((EditText) edit.findViewById(R.id.spot_name)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.new_spot_obstacle_ledge)).isChecked());

        type(edit, R.id.spot_name, "New name");
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        waitFor(() -> "New name".equals(server.getSpot(id).name));
        Spot spot = server.getSpot(id);
        // A single stored spot means the save updated the existing one instead of uploading a new
        // one.
        assertEquals(1, server.getSpots().size());
        assertEquals(1, spot.imgUrls.size());
        assertEquals(12.5f, spot.price, 0);
        // A width of 40 shows the kept photo is still the 40x30 image from storeSpot.
        assertEquals(40, BitmapFactory.decodeStream(new URL(spot.imgUrls.get(0)).openStream()).getWidth());
        // The sharing activity starts only after the save completes, so peek is polled before the
        // intent is taken.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(FacebookActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    // a spot saved from the list's add button tops the list once the success dialog is closed
    @Test
    public void spotSavedFromTheListTopsTheListAfterTheSuccessDialog() throws Exception {
        // Stored before login, so the list shows exactly one spot before the new one is added.
        storeSpot();
        logIn("anna@example.com", User.LoginType.App);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_newest_spots);
        idle();
        RecyclerView list = main.get().findViewById(R.id.recycleview);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        SpotEditActivity edit = chooseType(main.get(), 0);
        // The main activity is paused and stopped while the form is in front; restarting it later
        // is what brings the new spot into the list.
        main.pause().stop();
        type(edit, R.id.spot_name, "Fresh");
        addGalleryPhoto(edit);
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        waitFor(() -> message().equals(edit.getString(R.string.spot_has_been_successfully_saved)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the OK click's posted work run, which finishes the form.
        idle();
        assertTrue(edit.isFinishing());
        // Bringing the main activity back reloads the list; the test polls until the new spot is
        // there.
        main.restart().start().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // measure(0, 0) measures with unspecified size, and the layout gives enough height for
        // position 0 to have a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        TextView top = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.spot_name);
        assertEquals("Fresh", top.getText().toString());
    }

    // Validation order: name, photo, opening hours, price; none of them uploads
    @Test
    public void invalidFormsReportTheFirstProblemAndStoreNothing() throws Exception {
        logIn("anna@example.com", User.LoginType.App);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_newest_spots);
        SpotEditActivity edit = chooseType(main, 2);
        // With every field empty, the name is the first check and fails.
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        assertEquals(edit.getString(R.string.please_insert_a_name_for_this_spot), error(edit, R.id.spot_name));

        type(edit, R.id.spot_name, "Hall");
        // These three bytes are not an image, so the camera photo is not accepted and the image
        // check still fails.
        addCameraPhoto(edit, new byte[] {1, 2, 3});
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        assertEquals(edit.getString(R.string.insert_at_least_one_image_from_this_spot), message());

        addGalleryPhoto(edit);
        // Opening time after closing time fails the hours check.
        setTime(edit, R.id.spot_open_from, 20, 0);
        setTime(edit, R.id.spot_open_till, 9, 0);
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        assertEquals(edit.getString(R.string.check_the_opening_hours), message());

        setTime(edit, R.id.spot_open_till, 22, 0);
        type(edit, R.id.spot_price, "free");
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        // The price problem is only shown on the field: the latest dialog, from the hours check,
        // is no longer showing.
        assertEquals(edit.getString(R.string.please_check_the_price), error(edit, R.id.spot_price));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(edit, R.id.spot_price, "3");
        // Logging out just before saving leaves only the login check to fail, and the server must
        // still be empty.
        UserUtils.logoutUser();
        shadowOf(edit).clickMenuItem(R.id.action_save_spot);
        waitFor(() -> message().equals(edit.getString(R.string.you_need_to_be_logged_in_to_create_spots)));
        assertTrue(server.getSpots().isEmpty());
    }

    // The position picker: map types and a searched city before the map is ready
    @Test
    public void positionPickerKeepsACitySearchedBeforeTheMapIsReady() {
        // Built with create() only, so the activity goes no further than creation and the map is
        // not ready.
        Intent intent = new Intent().putExtra(SetLocationActivity.EXTRA_SPOT_TYPE, "Park");
        SetLocationActivity setLocation = Robolectric.buildActivity(SetLocationActivity.class, intent).create().get();
        // Changing the map type and searching a city both happen before the map is ready.
        shadowOf(setLocation).clickMenuItem(R.id.action_set_map_hybrid);
        // The searched position is kept and returned as the result; latitude 48.1 comes back
        // unchanged.
        setLocation.onSearchCity(new LatLng(48.1, 11.5));
        idle();
        shadowOf(setLocation).clickMenuItem(R.id.action_set_position);
        assertEquals(48.1, shadowOf(setLocation).getResultIntent().getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LAT, 0), 0);
    }

    // The list's type chooser opens the form for each type with that type's fields (hours, price, web, obstacles)
    @Test
    public void chooserOpensTheFormWithTheFieldsOfTheChosenType() throws Exception {
        logIn("anna@example.com", User.LoginType.App);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_newest_spots);
        // One string per chooser position, one character per entry of fields in order, '+' meaning
        // visible. For example, type 0 "---+" shows only the obstacles, and type 3 "+-+-" shows
        // hours and website.
        String[] shown = {"---+", "++++", "++++", "+-+-", "----"};
        int[] fields = {R.id.spot_edit_opening_hours_container, R.id.spot_price, R.id.spot_website,
                R.id.spot_edit_obstacles_container};
        // Each pass reopens the chooser on the same main activity and builds a new form.
        for (int type = 0; type < shown.length; type++) {
            SpotEditActivity edit = chooseType(main, type);
            StringBuilder visible = new StringBuilder();
            for (int field : fields) {
                visible.append(edit.findViewById(field).getVisibility() == View.VISIBLE ? '+' : '-');
            }
            assertEquals("type " + type, shown[type], visible.toString());
        }
    }

    // Logged out: the list and map add buttons and the details' edit action lead to the login options
    @Test
    public void loggedOutUsersAreAskedToLogInBeforeCreatingOrEditing() throws Exception {
        // Stored without any login, so no user is saved and every add or edit path must ask to log
        // in.
        long id = storeSpot();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same check runs on the list screen and on the map screen.
        for (int screen : new int[] {R.id.action_newest_spots, R.id.action_map}) {
            shadowOf(main).clickMenuItem(screen);
            tapAddButton(main);
            assertOpensLogin(main);
        }
        SpotDetailsActivity details = openDetails(id);
        shadowOf(details).clickMenuItem(R.id.action_spot_edit);
        assertOpensLogin(details);
    }

    /**
     * Expects the login-required message, taps OK and expects LoginOptionsActivity to be started.
     */
    private static void assertOpensLogin(Activity activity) {
        assertEquals(activity.getString(R.string.you_need_to_be_logged_in_to_create_spots), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginOptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Callback<T>> request) throws Exception {
        Object[] answer = new Object[1];
        request.accept(new Callback<T>() {
            public void success(T result, Response response) { answer[0] = result; }
            public void failure(RetrofitError error) { answer[0] = error; }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(String.valueOf(answer[0]), !(answer[0] instanceof RetrofitError));
        return (T) answer[0];
    }

    private static SpotBackendService api() {
        // Built by the app's own helper, so these requests go to the same stub server the screens
        // use.
        return RestAdapterHelper.create().create(SpotBackendService.class);
    }

    /**
     * Creates the user on the server from its JSON form and saves the returned user as the current
     * login.
     */
    private static User logIn(String id, User.LoginType loginType) throws Exception {
        User user = new User();
        user.userId = id;
        user.firstName = "Anna";
        user.loginType = loginType;
        User created = call(callback -> api().createUser(Utils.getGson().toJson(user), callback));
        UserUtils.saveUser(created);
        return created;
    }

    /**
     * Uploads a Park spot named "Old name" and returns the id the server assigns, which comes back
     * as a string.
     */
    private static long storeSpot() throws Exception {
        Spot spot = new Spot();
        spot.name = "Old name";
        spot.description = "";
        spot.website = "";
        spot.type = Spot.Type.Park;
        spot.latitude = 52.5;
        spot.longitude = 13.4;
        spot.price = 12.5f;
        spot.obstacles.add(Spot.Obstacle.Ledge);
        // The photo goes into imgUrls as Base64 PNG data; the edit test later reads the stored
        // entry back as a URL.
        spot.imgUrls.add(Base64.getEncoder().encodeToString(png(40, 30)));
        // The explicit String witness is needed because T cannot be inferred from the lambda
        // alone.
        return Long.parseLong(SpotEditTest.<String>call(callback -> api().uploadeSpot(spot, callback)));
    }

    private static SpotDetailsActivity openDetails(long id) throws Exception {
        SpotDetailsActivity details = Robolectric.buildActivity(SpotDetailsActivity.class,
                new Intent().putExtra(SpotDetailsActivity.SPOT_ID, id)).setup().get();
        // Loading is done once the progress/error container is hidden.
        waitFor(() -> details.findViewById(R.id.progress_error_container).getVisibility() == View.GONE);
        return details;
    }

    /**
     * Checks the chooser item at position, confirms with OK, then builds SpotEditActivity from the
     * intent the main activity started.
     */
    private static SpotEditActivity chooseType(MainActivity main, int position) {
        tapAddButton(main);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().setItemChecked(position, true);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return Robolectric.buildActivity(SpotEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void tapAddButton(MainActivity main) {
        // Idles first so a fragment switched in by a menu click is attached before its add button
        // is looked up.
        idle();
        main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.add_spot_btn).performClick();
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void setTime(Activity activity, int buttonId, int hour, int minute) {
        click(activity, buttonId);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Solid-colour PNG of the given size; for PNG the quality argument has no effect on the
     * output.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The source is the index in the photo source list; the callers use 0 for the camera and 1 for
     * the gallery.
     */
    private static IntentForResult pickPhotoSource(Activity edit, int source) {
        click(edit, R.id.spot_add_img);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        idle();
        return shadowOf(edit).getNextStartedActivityForResult();
    }

    private static void addGalleryPhoto(Activity edit) {
        IntentForResult pick = pickPhotoSource(edit, 1);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes, so the form can read the picked content uri.
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(40, 30)));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private static void addCameraPhoto(Activity edit, byte[] image) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // A resolvable capture intent lets the camera option start a capture; the package name
        // only has to be present.
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        IntentForResult capture = pickPhotoSource(edit, 0);
        // The form passes an output file uri; the test writes the image bytes there and returns
        // RESULT_OK with no data, as a camera app would.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(image);
        }
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    private static Intent pickPosition(Activity edit) {
        // Touch events instead of performClick, since the map preview is tapped through its touch
        // handling.
        tap(edit.findViewById(R.id.new_spot_map));
        IntentForResult start = shadowOf(edit).getNextStartedActivityForResult();
        SetLocationActivity setLocation = Robolectric.buildActivity(SetLocationActivity.class, start.intent).setup().get();
        idle();
        // a long press on the marker in the middle of the map, then a drag to the corner
        View map = setLocation.findViewById(R.id.map);
        // Presses at the map's centre where the marker sits, holds for one second of looper time
        // to make it a long press, then drags to (10, 10) and lifts.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(setLocation).clickMenuItem(R.id.action_set_position);
        Intent result = shadowOf(setLocation).getResultIntent();
        shadowOf(edit).receiveResult(start.intent, shadowOf(setLocation).getResultCode(), result);
        idle();
        // Requires the drag to have changed the latitude, so the saved position is not simply the
        // start value.
        assertNotEquals(start.intent.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LAT, 0),
                result.getDoubleExtra(SetLocationActivity.EXTRA_SPOT_LAT, 0), 1e-9);
        return result;
    }

    private static void tap(View view) {
        // Down and up at (10, 10), inside the view's bounds.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    private static String error(Activity activity, int id) {
        // String.valueOf turns a field without an error into "null".
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns "" when the latest dialog has no standard message view, as with the time picker
        // or the list dialogs.
        return message == null ? "" : message.getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
