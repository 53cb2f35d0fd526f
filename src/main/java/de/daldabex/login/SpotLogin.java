/*
 * Base for login providers: it holds the callback that receives the logged-in User, and subclasses
 * implement login and logout.
 */
package de.daldabex.login;

import de.daldabex.model.User;

public abstract class SpotLogin {
    public interface Callback {
        void onLoggedIn(User user);
    }

    protected Callback mCallback;

    public SpotLogin(Callback callback) {
        mCallback = callback;
    }

    abstract public void login();
    abstract public void logout();
}
