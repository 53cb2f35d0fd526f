package de.daldabex.utils;

import de.daldabex.login.FacebookLoginHelper;
import de.daldabex.model.User;

public class UserUtils {

    /**
     * Logged in means at least one User row is stored.
     */
    public static boolean isLoggedIn() {
        User user = User.first(User.class);
        return null != user;
    }

    public static User getUser() {
        return User.first(User.class);
    }

    /**
     * Deletes the stored user locally, then logs out of Facebook.
     */
    public static void logoutUser() {
        User user = getUser();
        User.delete(user);
        FacebookLoginHelper.callFacebookLogout();
    }

    public static void saveUser(User user) {
        // Only one user is stored at once. So delete all previous entries before saving a new one
        User.deleteAll(User.class);
        User.save(user);
    }
}
