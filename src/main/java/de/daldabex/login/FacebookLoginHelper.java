/*
 * Turns a Facebook login into a User and hands it to the SpotLogin callback. receivedLogin
 * forwards the activity result to the CallbackManager. onSuccess then sends an asynchronous Graph
 * me request, and on completion it builds the User from the current Profile and the response JSON.
 * Cancel and error only log, so the callback fires only after an error-free Graph response with a
 * current profile.
 */
package de.daldabex.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.daldabex.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class FacebookLoginHelper extends SpotLogin implements FacebookCallback<LoginResult> {
    private static final String TAG = FacebookLoginHelper.class.getSimpleName();

    /**
     * Created in the constructor and exposed through getCallbackManager so that callbacks can be
     * registered with it.
     */
    private CallbackManager mCallbackManager;

    public FacebookLoginHelper(Callback callback) {
        super(callback);
        mCallbackManager = CallbackManager.Factory.create();
    }

    public void receivedLogin(int requestCode, int resultCode, Intent data) {
        // Call this from the activity's onActivityResult; without it the login result never
        // reaches onSuccess, onCancel or onError.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        Log.i(TAG, "Facebook Login onSuccess");
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject me, GraphResponse response) {
                        // A Graph error ends the flow without building a user or calling the
                        // callback.
                        if (response.getError() == null) {
                            Profile profile = Profile.getCurrentProfile();
                            // Without a current profile, the login is undone through logOut and no
                            // user is reported.
                            if (profile == null) {
                                LoginManager.getInstance().logOut();
                                return;
                            }

                            String firstName = profile.getFirstName();
                            String lastName = profile.getLastName();
                            // The picture address and the profile link are built from the profile
                            // id and from the path of its link URI.
                            String profileImage = "https://graph.facebook.com/" + profile.getId() + "/picture";
                            String link = "http://www.facebook.com" + profile.getLinkUri().getPath();
                            String email = me.optString("email");
                            String birthdayString = me.optString("birthday");

                            if (birthdayString != null) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                try {
                                    dateFormat.parse(birthdayString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            User user = new User();
                            user.firstName = firstName;
                            user.lastName = lastName;
                            // A non-empty email becomes the user id; otherwise the profile link
                            // built above serves as the id.
                            if (email != null && email.length() > 0) {
                                user.userId = email;
                            } else {
                                user.userId = link;
                            }
                            user.profilePhoto = profileImage;
                            user.loginType = User.LoginType.Facebook;

                            mCallback.onLoggedIn(user);
                        }
                    }
                }
        );

        Bundle parameters = new Bundle();
        // The fields parameter limits the Graph response to these five fields, and email and
        // birthday are then read from it with optString.
        parameters.putString("fields", "first_name, last_name, link, email, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "Facebook Login onCancel");
    }

    @Override
    public void onError(FacebookException e) {
        Log.i(TAG, "Facebook Login onError: " + e.toString());
    }

    /**
     * Static, so callers can end the Facebook session without a helper instance.
     */
    public static void callFacebookLogout() {
        LoginManager.getInstance().logOut();
    }
}
