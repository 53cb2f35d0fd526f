/*
 * Login screen that offers Google+ and Facebook sign-in, login and register dialogs, or skipping
 * straight to MainActivity. ButterKnife delivers the button clicks. The Google+ click passes
 * through LetAspect before GPlusLoginHelper.login runs, and permission results are handed back
 * through Let.handle. Activity results go to both login helpers. onLoggedIn, the
 * SpotLogin.Callback, sends the user to the backend's createUser, and the Retrofit success or
 * failure callback then either stores the user and opens MainActivity in a fresh task or shows an
 * error dialog.
 */
package de.daldabex.ui.activities.login;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.facebook.login.widget.LoginButton;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import de.daldabex.R;
import de.daldabex.login.FacebookLoginHelper;
import de.daldabex.login.GPlusLoginHelper;
import de.daldabex.login.SpotLogin;
import de.daldabex.model.User;
import de.daldabex.net.RestAdapterHelper;
import de.daldabex.net.SpotBackendService;
import de.daldabex.ui.activities.MainActivity;
import de.daldabex.ui.dialogs.LoginDialog;
import de.daldabex.ui.dialogs.RegisterDialog;
import de.daldabex.utils.UIUtils;
import de.daldabex.utils.UserUtils;

import java.util.Arrays;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginOptionsActivity extends AppCompatActivity implements SpotLogin.Callback, retrofit.Callback<User>,
        RuntimePermissionListener {

    /**
     * Static description of the signInWithGPlus execution. initJoinPoints fills it once, and every
     * click reuses it to build a fresh JoinPoint.
     */
    private static JoinPoint.StaticPart signInJoinPoint = null;
    private static final String TAG = LoginOptionsActivity.class.getSimpleName();
    private GPlusLoginHelper mGplusLogin;
    private FacebookLoginHelper mFacebookLoginHelper;
    private Shimmer mShimmer;

    static {
        // Runs once when the class loads, so signInJoinPoint is set before any click can reach
        // signInWithGPlus.
        initJoinPoints();
    }

    // describes the join point of signInWithGPlus for the permission aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("LoginOptionsActivity.java", LoginOptionsActivity.class);
        signInJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "signInWithGPlus", "de.daldabex.ui.activities.login.LoginOptionsActivity",
                "", "", "", "void"), 88);
    }

    /*
    ****************************************************************************
    *
    *                          Lifecycle Methods
    *
    ****************************************************************************
    */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_options);
        ButterKnife.bind(this);

        // Both helpers live for the whole activity. onStart, onStop, onActivityResult and the
        // click handlers all assume they are already set.
        mGplusLogin = new GPlusLoginHelper(this, this);
        mFacebookLoginHelper = new FacebookLoginHelper(this);

        // add permission fields to facebook login button and register callback
        LoginButton facebookLoginBtn = ButterKnife.findById(this, R.id.facebook_login_btn);
        facebookLoginBtn.setReadPermissions(Arrays.asList("public_profile", "email ", "user_about_me", "user_birthday"));
        // The same helper supplies both the CallbackManager and the callback, and onActivityResult
        // forwards every result to that helper.
        facebookLoginBtn.registerCallback(mFacebookLoginHelper.getCallbackManager(), mFacebookLoginHelper);

        // set the shimmer effect for the title textview
        final ShimmerTextView shimmerTextView = ButterKnife.findById(this, R.id.shimmer_tv);
        // The asset name must match exactly, including the space, because createFromAsset fails
        // when the font file is missing.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "chickweed titling.ttf");
        shimmerTextView.setTypeface(typeFace);
        mShimmer = new Shimmer();
        // Each shimmer pass takes 2500 ms, and the animation starts at once. It repeats until
        // onDestroy cancels it.
        mShimmer.setDuration(2500).start(shimmerTextView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop keeps the Google+ client connected only
        // while the activity is visible.
        mGplusLogin.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGplusLogin.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShimmer.cancel();
    }

    /*
    ****************************************************************************
    *
    *                          OnClicks
    *
    ****************************************************************************
    */

    static final void signInWithGPlusBody(LoginOptionsActivity activity, JoinPoint joinPoint) {
        // Static so the closure can call it with the activity it takes from its state array.
        Log.i(TAG, "sign in with G-Plus");
        activity.mGplusLogin.login();
    }

    /**
     * Sign in with Google + Button
     * <p/>
     * The body is run through the LetAspect advice, which asks for the permission first.
     */
    @AskPermission(Manifest.permission.GET_ACCOUNTS)
    @OnClick(R.id.google_login_btn)
    public void signInWithGPlus() {
        try {
            // A new JoinPoint is built on each click, with this activity as both this and target.
            // The state order {activity, joinPoint} must match the indexes the closure reads.
            // annotatedMethods receives the linked closure, and running that closure is what
            // reaches the body.
            JoinPoint joinPoint = Factory.makeJP(signInJoinPoint, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, joinPoint};
            aspect.annotatedMethods(new LoginOptionsActivity$SignInClosure(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // rethrow never returns. The throw in front tells the compiler this path ends, and the
            // original throwable, checked or not, propagates unchanged.
            throw rethrow(throwable);
        }
    }


    @OnClick(R.id.btn_login)
    public void clickedLogin() {
        FragmentManager fm = getSupportFragmentManager();
        LoginDialog loginDialog = new LoginDialog();
        // The dialog is shown through the support FragmentManager under TAG, and this activity
        // stays underneath it.
        loginDialog.show(fm, TAG);
    }

    @OnClick(R.id.btn_register_now)
    public void clickedRegisterNow() {
        FragmentManager fm = getSupportFragmentManager();
        RegisterDialog registerDialog = new RegisterDialog();
        registerDialog.show(fm, TAG);
    }

    @OnClick(R.id.remind_me_later)
    public void onClickRemindMeLater() {
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
        startActivity(new Intent(LoginOptionsActivity.this, MainActivity.class));
    }

    /*
    ****************************************************************************
    *
    *                          Callbacks
    *
    ****************************************************************************
    */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // catch for both, google+ and facebook login activities
        mGplusLogin.receivedLogin(requestCode, resultCode);
        mFacebookLoginHelper.receivedLogin(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Let needs the raw results to finish the request it started for the annotated method.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
        Log.i(TAG, "onShowPermissionRationale");
        // No explanation is shown, and the request is retried at once.
        permissionRequest.retry();
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        // Only logs. Nothing here tells the user which permissions were denied.
        Log.i(TAG, "onPermissionDenied");
    }

    @Override
    public void onLoggedIn(User user) {
        // A null user counts as a failed login and is shown in a support-mail alert. No backend
        // call is made.
        if (user == null) {
            UIUtils.showAlertDialogWithMailSupport(this, getString(R.string.error), "Login Failed. Did you change your Password?");
        } else {
            UIUtils.showProgressDialog(this, getString(R.string.please_wait), "");
            // The progress dialog stays up until success or failure dismisses it. The user is sent
            // as its toString text, and this activity receives the Retrofit callback.
            SpotBackendService spotBackend = RestAdapterHelper.create().create(SpotBackendService.class);
            spotBackend.createUser(user.toString(), LoginOptionsActivity.this);
        }
    }

    @Override
    public void success(User user, Response response) {
        UIUtils.dismissProgressDialog();
        UserUtils.saveUser(user);

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this activity and everything else in the task,
        // so MainActivity becomes the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    @Override
    public void failure(RetrofitError error) {
        UIUtils.dismissProgressDialog();
        Response r = error.getResponse();
        // getResponse is null when no HTTP response arrived, such as on a network error, and that
        // case falls to the generic message. A 403 is read as an existing account with this email.
        // Any other status, for example 500, shows something went wrong.
        if (r != null && r.getStatus() == 403) {
            UIUtils.showAlertDialogWithMailSupport(this, getString(R.string.error), getString(R.string.a_user_with_this_e_mail_already_exists));
        } else {
            UIUtils.showAlertDialogWithMailSupport(this, getString(R.string.error), getString(R.string.something_went_wrong));
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the original throwable is thrown
        // as is. The RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
