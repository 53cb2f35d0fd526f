/*
 * Sugar record for the signed-in user, holding identity, login provider and level progress;
 * toString renders it as pretty-printed Gson JSON.
 */
package de.daldabex.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class User extends SugarRecord {
    public enum LoginType {
        App,
        Facebook,
        GPlus
    }

    public String userId;
    public String firstName;
    public String lastName;
    public String password;
    public String profilePhoto;

    /**
     * Gson reads and writes this field under the key mLoginType.
     */
    @SerializedName("mLoginType") public LoginType loginType;

    public int lvl = 1;
    public int lvlSpotsAdded = 0;
    /**
     * New users start at level 1, named Lurker, with no points.
     */
    public String lvlName = "Lurker";
    public float lvlPercentageTillNextLevel = 0;
    public int rankingNumber;
    public int lvlTotalPoints = 0;

    @Override
    public String toString() {
        // A new Gson is built on each call, so the output is indented JSON of the object's fields.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }
}
