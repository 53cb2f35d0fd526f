/*
 * Describes one skate spot. Gson maps it from JSON through the SerializedName keys, and the
 * Parceler annotation pairs it with a wrapper that copies each field. Type and Obstacle fix the
 * allowed categories. Their constant names are what get written into parcels, so renaming a
 * constant changes the names that valueOf must find when reading.
 */
package de.daldabex.model;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Spot {

    public enum Type {
        Hall,
        Shop,
        Park,
        Street,
        Longboard
    }

    public enum Obstacle {
        FlatRail,
        HangRail,
        Ledge,
        Stairs,
        Wallride,
        ManualPad,
        Gap,
        Bank,
        Pyramide,
        Funbox,
        QuarterPipe,
        MiniRamp,
        HalfPipe,
        Bowl,
        Curb
    }

    /**
     * Starts at -1 until an id is assigned, for example from the spot_id JSON key.
     */
    @SerializedName("spot_id") public long spotId = -1;
    @SerializedName("name") public String name;
    @SerializedName("type") public Type type;
    @SerializedName("lat") public double latitude;
    @SerializedName("lon") public double longitude;
    @SerializedName("obstacles") @Ignore public List<Obstacle> obstacles = new ArrayList<>();
    @SerializedName("rating") public float rating;
    @SerializedName("desc") public String description;
    @Ignore public List<String> imgUrls = new ArrayList<>();
    @SerializedName("owner") public String ownerUserId;
    @SerializedName("edit_u_id") public String lastEditedUserId;
    @SerializedName("edit_u_name") public String lastEditedUserName;
    @SerializedName("edited_date") public Date lastEditedDate;
    @SerializedName("edit_u_photo") public String lastEditedUserPhoto;
    /**
     * Has no SerializedName, so Gson uses the field name likes as its key.
     */
    public int likes;
    @SerializedName("openhrs") public String openingHours;
    @SerializedName("allday") public boolean alldayOpen;
    @SerializedName("open_from") public Date openFrom;
    @SerializedName("open_till") public Date openTill;
    @SerializedName("price") public float price;
    @SerializedName("web") public String website;
    @SerializedName("country") public String country;
    @SerializedName("city") public String cityName;
}
