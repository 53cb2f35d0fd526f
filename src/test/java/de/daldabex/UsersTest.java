/*
 * Exercises the login, registration, profile, ranking and logout flows under Robolectric against a
 * stub backend started for each test. backendUser seeds users and their spots directly through a
 * Retrofit client. The tests then drive LoginOptionsActivity, MainActivity and
 * HunterDetailActivity through clicks and menu items, follow started intents with next, and read
 * dialogs from the fragment manager or ShadowDialog. Account permission requests are answered by
 * hand in answerAccountsRequest, and asynchronous answers are awaited with TestSupport.waitFor,
 * which idles the main looper while polling. The login state checked throughout is the one
 * UserUtils stores.
 */
package de.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.daldabex.model.Spot;
import de.daldabex.model.User;
import de.daldabex.model.User.LoginType;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.ui.activities.login.LoginOptionsActivity;
import de.daldabex.ui.activities.user.HunterDetailActivity;
import de.daldabex.ui.fragments.HunterRankingFragment;
import de.daldabex.utils.Preferences;
import de.daldabex.utils.UserUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import spotserver.SpotStubServer;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * One mail serves the seeded user, the registration form and the Google account, so all of
     * them refer to the same backend user.
     */
    private static final String MAIL = "jane.doe@example.com";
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

    /**
     * Creates a user on the backend, then uploads the given number of spots that name this user as
     * last editor. One callback serves every call. answer is cleared before each upload, and the
     * wait requires a String, the new spot id, so neither the earlier User nor a RetrofitError
     * ends it; an upload error instead runs into the 10-second limit. Returns the User the backend
     * sent back, and a failed create makes the cast throw.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private User backendUser(String mail, String firstName, LoginType type, int spots) throws Exception {
        User user = new User();
        user.userId = mail;
        user.firstName = firstName;
        user.lastName = "Doe";
        user.password = "secret";
        user.profilePhoto = "";
        user.loginType = type;
        SpotBackendService backend = RestAdapterHelper.create().create(SpotBackendService.class);
        final Object[] answer = {null};
        Callback callback = new Callback<Object>() {
            public void success(Object o, Response response) { answer[0] = o; }
            public void failure(RetrofitError error) { answer[0] = error; }
        };
        backend.createUser(user.toString(), callback);
        TestSupport.waitFor(() -> answer[0] != null);
        User created = (User) answer[0];
        for (int i = 0; i < spots; i++) {
            Spot spot = new Spot();
            // values()[0] picks the first declared type, whatever it is.
            spot.type = Spot.Type.values()[0];
            spot.lastEditedUserId = mail;
            answer[0] = null;
            backend.uploadeSpot(spot, callback);
            TestSupport.waitFor(() -> answer[0] instanceof String);
        }
        return created;
    }

    private User jane(LoginType type, int spots) throws Exception {
        return backendUser(MAIL, "Jane", type, spots);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears the first-run flag so that MainActivity stays open instead of handing over to the
     * login options, which a first run does, as the first test shows.
     */
    private MainActivity main() {
        Preferences.setFirstRun(app, false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the intent from the given activity's own shadow and does not idle first. If nothing
     * was started, this throws a NullPointerException.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private LoginOptionsActivity loginOptions() {
        MainActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
        return next(main, LoginOptionsActivity.class);
    }

    /**
     * Clicks a button on the login options and returns the dialog fragment added under the tag
     * "LoginOptionsActivity". The idle lets the fragment transaction run before the lookup.
     */
    private DialogFragment dialog(FragmentActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LoginOptionsActivity");
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    private static void submit(DialogFragment dialog) {
        dialog.getView().findViewById(R.id.user_btn).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the latest dialog is an AlertDialog, so an earlier dialog of another type does
     * not end the wait, then reads the standard message view.
     */
    private static String alertMessage() throws Exception {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Optionally adds a Google-type account under MAIL. It always grants GET_ACCOUNTS up front,
     * while answerAccountsRequest answers a request after it is made.
     */
    private void googleAccount(boolean onDevice) {
        if (onDevice) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(MAIL, "com.google"));
        }
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Opens the started profile and waits until its list has an adapter. It then measures the
     * RecyclerView and lays it out at a fixed 480 by 2000 pixels, so that rows are bound as child
     * views for the asserts.
     */
    private HunterDetailActivity loadedProfile(Activity from) throws Exception {
        HunterDetailActivity profile = next(from, HunterDetailActivity.class);
        RecyclerView list = profile.findViewById(R.id.recycleview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return profile;
    }

    private HunterDetailActivity ownProfile() throws Exception {
        MainActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        return loadedProfile(main);
    }

    /**
     * Idles first so that a pending options-menu update has run, then looks for the edit item in
     * the toolbar menu.
     */
    private static boolean hasEditAction(Activity activity) {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_user_edit) != null;
    }

    private static void fillRegisterForm(DialogFragment register) {
        type(register, R.id.user_sign_in_firstname, "Jane");
        type(register, R.id.user_sign_in_mail_address, MAIL);
        type(register, R.id.user_sign_in_password, "secret");
        type(register, R.id.user_sign_in_password_confirm, "secret");
    }

    /**
     * Answers the last permission request, which has to be for GET_ACCOUNTS alone. Allow grants
     * the permission before the callback, so a check made inside the callback passes. Deny instead
     * sets shouldShowRequestPermissionRationale to true, as after a first refusal. The result goes
     * straight to onRequestPermissionsResult, and the request code is returned so that a later
     * request can be compared with it.
     */
    private int answerAccountsRequest(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.GET_ACCOUNTS), Arrays.asList(request.requestedPermissions));
        if (allow) {
            shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        } else {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return request.requestCode;
    }

    /** first run opens the login options; Google sign-in asks for the accounts permission, and "Allow" creates and stores the user. */
    @Test
    public void firstRunGoogleSignInCreatesAndStoresUser() throws Exception {
        // The account is added before MainActivity starts. The first-run flag is left untouched,
        // so MainActivity hands over to LoginOptionsActivity.
        shadowOf(AccountManager.get(app)).addAccount(new Account(MAIL, "com.google"));
        LoginOptionsActivity options = next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginOptionsActivity.class);
        options.findViewById(R.id.google_login_btn).performClick();
        answerAccountsRequest(options, true);
        TestSupport.waitFor(UserUtils::isLoggedIn);
        assertEquals(LoginType.GPlus, server.getUser(MAIL).loginType);
        assertEquals(MAIL, UserUtils.getUser().userId);
        // After the login, the options screen has to start MainActivity.
        next(options, MainActivity.class);
    }

    /** after one "Deny", the next tap asks for the accounts permission again. */
    @Test
    public void googleSignInAsksAgainAfterDeny() throws Exception {
        LoginOptionsActivity options = loginOptions();
        options.findViewById(R.id.google_login_btn).performClick();
        int denied = answerAccountsRequest(options, false);
        idle();
        options.findViewById(R.id.google_login_btn).performClick();
        idle();
        // A different request code shows that the second tap made a new permission request.
        assertTrue(shadowOf(options).getLastRequestedPermission().requestCode != denied);
        assertFalse(UserUtils.isLoggedIn());
    }

    /** Google sign-in without a Google account on the device -> failure alert, nothing stored. */
    @Test
    public void googleSignInWithoutAccountShowsFailure() throws Exception {
        // The permission is granted, but the device has no account.
        googleAccount(false);
        loginOptions().findViewById(R.id.google_login_btn).performClick();
        assertEquals("Login Failed. Did you change your Password?", alertMessage());
        assertFalse(UserUtils.isLoggedIn());
    }

    /** the Facebook button asks for its read permissions and its result reaches the helper's callback. */
    @Test
    public void facebookButtonStartsLoginAndForwardsResult() throws Exception {
        LoginOptionsActivity options = loginOptions();
        options.findViewById(R.id.facebook_login_btn).performClick();
        // peek leaves the intent queued for receiveResult below. The login request is a Parcelable
        // inside a Bundle extra, and its permissions are read through its private getPermissions
        // method by reflection.
        Intent started = shadowOf(options).peekNextStartedActivity();
        Object request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "email ", "user_about_me", "user_birthday")),
                permissions.invoke(request));
        // Cancelling should reach the helper's callback, which shows as an onCancel log line under
        // the tag FacebookLoginHelper.
        shadowOf(options).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("FacebookLoginHelper").stream().anyMatch(log -> log.msg.contains("onCancel")));
    }

    /** a registered e-mail gets the "user exists" alert on register and on a social login. */
    @Test
    public void registeredEmailGetsExistsAlert() throws Exception {
        // Seeds an App user with the same mail, so both the registration and the Google sign-in
        // meet an existing user.
        jane(LoginType.App, 0);
        String exists = app.getString(R.string.a_user_with_this_e_mail_already_exists);
        LoginOptionsActivity options = loginOptions();
        DialogFragment register = dialog(options, R.id.btn_register_now);
        fillRegisterForm(register);
        submit(register);
        assertEquals(exists, alertMessage());

        // The reset lets alertMessage see the second alert instead of the first one, which is
        // still recorded.
        ShadowDialog.reset();
        googleAccount(true);
        options.findViewById(R.id.google_login_btn).performClick();
        assertEquals(exists, alertMessage());
        assertFalse(UserUtils.isLoggedIn());
    }

    /** registering creates the App user on the backend, stores it and opens MainActivity. */
    @Test
    public void registerCreatesStoresAndOpensMain() throws Exception {
        LoginOptionsActivity options = loginOptions();
        DialogFragment register = dialog(options, R.id.btn_register_now);
        fillRegisterForm(register);
        submit(register);
        TestSupport.waitFor(UserUtils::isLoggedIn);
        assertEquals(LoginType.App, server.getUser(MAIL).loginType);
        assertEquals(MAIL, UserUtils.getUser().userId);
        next(options, MainActivity.class);
    }

    /** each validation rule marks its field and sends nothing. */
    @Test
    public void registerValidationSendsNothing() throws Exception {
        DialogFragment register = dialog(loginOptions(), R.id.btn_register_now);
        int[] fields = {R.id.user_sign_in_firstname, R.id.user_sign_in_mail_address,
                R.id.user_sign_in_password, R.id.user_sign_in_password_confirm};
        // Each bad value breaks one field while the others stay valid: an empty first name, a mail
        // without a domain, a three-letter password, and a confirmation that differs only in case.
        String[] bad = {"", "jane@", "abc", "secreT"};
        for (int i = 0; i < fields.length; i++) {
            fillRegisterForm(register);
            type(register, fields[i], bad[i]);
            submit(register);
            EditText field = register.getView().findViewById(fields[i]);
            assertNotNull(bad[i], field.getError());
            // The error is cleared so that no mark is left over when the form is refilled for the
            // next field.
            field.setError(null);
        }
        // No progress dialog was shown and the server has no user with the mail, so nothing was
        // sent.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog));
        assertNull(server.getUser(MAIL));
    }

    /** e-mail login checks the password on the backend, stores the user and opens MainActivity. */
    @Test
    public void emailLoginStoresUserAndOpensMain() throws Exception {
        jane(LoginType.App, 0);
        LoginOptionsActivity options = loginOptions();
        DialogFragment login = dialog(options, R.id.btn_login);
        type(login, R.id.user_login_mail_address, MAIL);
        type(login, R.id.user_login_password, "secret");
        submit(login);
        TestSupport.waitFor(UserUtils::isLoggedIn);
        assertEquals("Jane", UserUtils.getUser().firstName);
        next(options, MainActivity.class);
    }

    /** invalid e-mail or empty password mark the field; a wrong password gets the alert. */
    @Test
    public void emailLoginRejectsBadInput() throws Exception {
        jane(LoginType.App, 0);
        DialogFragment login = dialog(loginOptions(), R.id.btn_login);
        EditText mail = login.getView().findViewById(R.id.user_login_mail_address);
        EditText password = login.getView().findViewById(R.id.user_login_password);
        // The value has no '@', so the mail field is marked first. The second submit, with a valid
        // mail and an empty password, marks the password field.
        mail.setText("jane");
        submit(login);
        assertNotNull(mail.getError());
        mail.setText(MAIL);
        submit(login);
        assertNotNull(password.getError());

        password.setText("wrong");
        submit(login);
        assertEquals(app.getString(R.string.wrong_email_or_password), alertMessage());
        assertFalse(UserUtils.isLoggedIn());
    }

    /** the own App-login profile shows the header values, the hunter's spots and the edit action. */
    @Test
    public void ownProfileShowsHeaderSpotsAndEditAction() throws Exception {
        // Two spots are seeded. The expected header then reads 20 points and rank 1, level "1
        // Lurker" with 40 progress, and the list holds 3 items.
        UserUtils.saveUser(jane(LoginType.App, 2));
        HunterDetailActivity profile = ownProfile();
        assertEquals("Jane Doe", text(profile, R.id.hunter_name));
        assertEquals(app.getString(R.string.points) + " 20 - " + app.getString(R.string.ranking) + " 1",
                text(profile, R.id.hunter_spots_added_ranking));
        assertEquals("1 Lurker", text(profile, R.id.hunter_level));
        assertEquals(40, ((ProgressBar) profile.findViewById(R.id.hunter_next_level_progress)).getProgress());
        assertEquals(3, ((RecyclerView) profile.findViewById(R.id.recycleview)).getAdapter().getItemCount());
        assertTrue(hasEditAction(profile));
    }

    /** the own profile of a social login has no edit action. */
    @Test
    public void ownSocialProfileHasNoEditAction() throws Exception {
        UserUtils.saveUser(jane(LoginType.GPlus, 0));
        assertFalse(hasEditAction(ownProfile()));
    }

    /** the edit action edits the user on the backend, stores it, closes and reloads the profile; typed changes survive a pause and a rotation. */
    @Test
    public void editProfileSavesAndReloads() throws Exception {
        UserUtils.saveUser(jane(LoginType.App, 0));
        // A controller is rebuilt from the profile's intent so that the test can pause, resume and
        // recreate the activity.
        ActivityController<HunterDetailActivity> controller = Robolectric.buildActivity(HunterDetailActivity.class,
                ownProfile().getIntent()).setup();
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_user_edit));
        idle();
        type((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("HunterDetailActivity"),
                R.id.user_sign_in_firstname, "Janet");
        controller.pause().resume().recreate();
        idle();
        HunterDetailActivity profile = controller.get();
        // Looked up again because recreate replaced the activity and its fragment instances. The
        // first name typed before the recreate has to survive in this new dialog.
        DialogFragment edit = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("HunterDetailActivity");
        type(edit, R.id.user_sign_in_password_confirm, "secret");
        submit(edit);
        TestSupport.waitFor(() -> "Janet".equals(UserUtils.getUser().firstName));
        assertEquals("Janet", server.getUser(MAIL).firstName);
        // Waits until the dialog is gone and the reloaded header shows the new name.
        TestSupport.waitFor(() -> !edit.isAdded() && profile.findViewById(R.id.hunter_name) != null
                && text(profile, R.id.hunter_name).equals("Janet Doe"));
    }

    /** the ranking lists the backend's hunters; a tap opens that hunter's profile, without edit action. */
    @Test
    public void rankingTapOpensOtherHunterWithoutEditAction() throws Exception {
        UserUtils.saveUser(jane(LoginType.App, 0));
        backendUser("max@example.com", "Max", LoginType.App, 1);
        MainActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_ranking));
        idle();
        // The ranking fills the content area, and its root view is the RecyclerView itself.
        HunterRankingFragment ranking = (HunterRankingFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = (RecyclerView) ranking.getView();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The second seeded hunter, the one with a spot, is expected in row 0, ahead of the stored
        // user, who has none.
        assertEquals("Max Doe", ((TextView) list.getChildAt(0).findViewById(R.id.hunter_name)).getText().toString());
        list.getChildAt(0).performClick();
        HunterDetailActivity profile = loadedProfile(main);
        assertEquals("Max Doe", text(profile, R.id.hunter_name));
        assertFalse(hasEditAction(profile));
    }

    /** logout removes the stored user and the menu offers login again. */
    @Test
    public void logoutRemovesStoredUser() throws Exception {
        UserUtils.saveUser(jane(LoginType.App, 0));
        MainActivity main = main();
        // The menu object is kept, so the checks after logout read the same menu, updated in
        // place.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        idle();
        assertFalse(UserUtils.isLoggedIn());
        assertTrue(menu.findItem(R.id.action_login).isVisible());
        assertFalse(menu.findItem(R.id.action_profile).isVisible());
    }
}
