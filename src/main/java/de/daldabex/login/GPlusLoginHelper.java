package de.daldabex.login;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.daldabex.model.User;

/**
 * Google+ login. The host connects and disconnects the client with its own lifecycle; a User is
 * reported only after login() was called, so a connect alone never logs in.
 */
public class GPlusLoginHelper extends SpotLogin
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GPlusLoginHelper.class.getSimpleName();

    /**
     * Request code of the sign-in resolution; receivedLogin ignores every other code.
     */
    public static final int REQUEST_CODE_SIGN_IN = 9001;

    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    private boolean mLoginRequested;

    public GPlusLoginHelper(Activity activity, Callback callback) {
        super(callback);
        mActivity = activity;
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void login() {
        mLoginRequested = true;
        if (mGoogleApiClient.isConnected()) {
            onConnected(null);
        } else {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void logout() {
        mLoginRequested = false;
        mGoogleApiClient.disconnect();
    }

    /**
     * Must be called from the host Activity's onActivityResult. A finished resolution connects
     * again; a cancelled one ends the login with null.
     */
    public void receivedLogin(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            mGoogleApiClient.connect();
        } else {
            mLoginRequested = false;
            mCallback.onLoggedIn(null);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (!mLoginRequested) {
            return;
        }
        mLoginRequested = false;

        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        User user = new User();
        user.userId = Plus.AccountApi.getAccountName(mGoogleApiClient);
        user.firstName = person != null ? person.getName().getGivenName() : "";
        user.lastName = person != null ? person.getName().getFamilyName() : "";
        user.profilePhoto = "";
        user.loginType = User.LoginType.GPlus;
        mCallback.onLoggedIn(user);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "Google+ connection failed: " + result.getErrorCode());
        // A failed connect from the host's lifecycle waits for the user to press login.
        if (!mLoginRequested) {
            return;
        }
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Google+ sign-in resolution failed", e);
            }
        }
        mLoginRequested = false;
        mCallback.onLoggedIn(null);
    }
}
