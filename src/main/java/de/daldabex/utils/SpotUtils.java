/*
 * Favorites are stored as Favorite records that each hold one spot's id. The lookups here load all
 * Favorite records and scan them by id. toggleFavorite checks for a record first, so toggling adds
 * a missing favorite or removes an existing one.
 */
package de.daldabex.utils;

import de.daldabex.model.Favorite;
import de.daldabex.model.Spot;

import java.util.ArrayList;
import java.util.List;

public class SpotUtils {

    public static List<Long> getFavoriteIDs() {
        List<Favorite> all = Favorite.listAll(Favorite.class);
        List<Long> result = new ArrayList<>();
        for (Favorite favorite : all) {
            result.add(favorite.favoriteId);
        }
        return result;
    }

    public static boolean isFavorite(Spot spot) {
        // Loads every favorite on each call, so the cost grows with the number stored.
        List<Favorite> all = Favorite.listAll(Favorite.class);
        for (Favorite favorite : all) {
            if (favorite.favoriteId == spot.spotId) {
                return true;
            }
        }
        return false;
    }

    public static void removeFavorite(Spot spot) {
        List<Favorite> all = Favorite.listAll(Favorite.class);
        for (Favorite favorite : all) {
            if (favorite.favoriteId == spot.spotId) {
                Favorite.delete(favorite);
                // Stops after the first match, so if a spot id was saved twice, one record
                // remains.
                break;
            }
        }
    }

    public static void addFavorite(Spot spot) {
        // Saves without checking for an existing record, so callers who want no duplicates should
        // go through toggleFavorite.
        Favorite toggle = new Favorite();
        toggle.favoriteId = spot.spotId;
        Favorite.save(toggle);
    }

    public static void toggleFavorite(Spot spot) {
        if (isFavorite(spot)) {
            removeFavorite(spot);
        } else {
            addFavorite(spot);
        }
    }
}
