/*
 * Wraps a Spot so it can travel through a Parcel, writing and reading every field by hand.
 * writeToParcel writes a presence marker and then, through writespot, each field in a fixed order.
 * The Parcel constructor, reached through CREATOR, reads the marker, and readspot reads the fields
 * back in exactly the same order. Both halves must change together, because adding, removing or
 * reordering a field on one side shifts every later read.
 */
package de.daldabex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.ParcelWrapper;

public class Spot$$Parcelable implements Parcelable, ParcelWrapper<de.daldabex.model.Spot> {

    private de.daldabex.model.Spot spot$$0;

    public Spot$$Parcelable(de.daldabex.model.Spot spot$$2) {
        spot$$0 = spot$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        // A null spot is written as -1 alone; any other marker value means the fields follow.
        if (spot$$0 == null) {
            parcel$$0.writeInt(-1);
        } else {
            parcel$$0.writeInt(1);
            writespot(spot$$0, parcel$$0, flags);
        }
    }

    private void writespot(de.daldabex.model.Spot spot, Parcel parcel$$1, int i) {
        parcel$$1.writeString(spot.country);
        parcel$$1.writeString(spot.website);
        // Lists are written as a size followed by the elements, with -1 for a null list, so an
        // empty list of size 0 and a null list stay distinct after reading.
        if (spot.imgUrls == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(spot.imgUrls.size());
            for (java.lang.String string$$0 : spot.imgUrls) {
                parcel$$1.writeString(string$$0);
            }
        }
        parcel$$1.writeLong(spot.spotId);
        parcel$$1.writeDouble(spot.latitude);
        if (spot.obstacles == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(spot.obstacles.size());
            for (Spot.Obstacle obstacle$$Parcelable$$0 : spot.obstacles) {
                Spot.Obstacle obstacle$$Parcelable = obstacle$$Parcelable$$0;
                // Enums travel as their name() strings, and null as a null string. readspot maps
                // them back with valueOf, which throws IllegalArgumentException for a name the
                // enum no longer has.
                parcel$$1.writeString(obstacle$$Parcelable == null ? null : obstacle$$Parcelable.name());
            }
        }
        parcel$$1.writeFloat(spot.rating);
        parcel$$1.writeString(spot.description);
        Spot.Type type = spot.type;
        parcel$$1.writeString(type != null ? type.name() : null);
        parcel$$1.writeString(spot.lastEditedUserName);
        // The boolean is encoded as 1 or 0, and readspot treats only 1 as true.
        parcel$$1.writeInt(spot.alldayOpen ? 1 : 0);
        // Dates go through writeSerializable, so null is allowed, and readspot casts the result
        // back to Date.
        parcel$$1.writeSerializable(spot.openFrom);
        parcel$$1.writeString(spot.cityName);
        parcel$$1.writeSerializable(spot.openTill);
        parcel$$1.writeFloat(spot.price);
        parcel$$1.writeString(spot.name);
        parcel$$1.writeString(spot.ownerUserId);
        parcel$$1.writeString(spot.lastEditedUserId);
        parcel$$1.writeSerializable(spot.lastEditedDate);
        parcel$$1.writeString(spot.openingHours);
        parcel$$1.writeString(spot.lastEditedUserPhoto);
        parcel$$1.writeDouble(spot.longitude);
        parcel$$1.writeInt(spot.likes);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public de.daldabex.model.Spot getParcel() {
        return spot$$0;
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds wrappers from a parcel and allocates
     * arrays of them.
     */
    public static final Parcelable.Creator<Spot$$Parcelable> CREATOR = new Parcelable.Creator<Spot$$Parcelable>() {
        public Spot$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new Spot$$Parcelable(parcel$$1);
        }

        public Spot$$Parcelable[] newArray(int size) {
            return new Spot$$Parcelable[size];
        }
    };

    public Spot$$Parcelable(android.os.Parcel parcel$$3) {
        de.daldabex.model.Spot spot$$1 = null;
        if (parcel$$3.readInt() == -1) {
            spot$$1 = null;
        } else {
            spot$$1 = readspot(parcel$$3);
        }
        spot$$0 = spot$$1;
    }

    private de.daldabex.model.Spot readspot(Parcel parcel$$4) {
        // A fresh Spot starts with its default values, but each field is overwritten below, so its
        // default lists are replaced by the parcel's lists or by null.
        de.daldabex.model.Spot spot = new de.daldabex.model.Spot();
        spot.country = parcel$$4.readString();
        spot.website = parcel$$4.readString();
        int int$$2 = parcel$$4.readInt();
        java.util.ArrayList<String> list$$1;
        // A negative size means the list was null; a size of 3, for example, reads three strings
        // in order.
        if (int$$2 < 0) {
            list$$1 = null;
        } else {
            list$$1 = new ArrayList<String>();
            for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
                list$$1.add(parcel$$4.readString());
            }
        }
        spot.imgUrls = list$$1;
        spot.spotId = parcel$$4.readLong();
        spot.latitude = parcel$$4.readDouble();
        int int$$4 = parcel$$4.readInt();
        java.util.ArrayList<Spot.Obstacle> list$$3;
        if (int$$4 < 0) {
            list$$3 = null;
        } else {
            list$$3 = new ArrayList<Spot.Obstacle>();
            for (int int$$5 = 0; int$$5 < int$$4; int$$5++) {
                String string$$2 = parcel$$4.readString();
                list$$3.add(string$$2 == null ? null : Spot.Obstacle.valueOf(string$$2));
            }
        }
        spot.obstacles = list$$3;
        spot.rating = parcel$$4.readFloat();
        spot.description = parcel$$4.readString();
        String string$$3 = parcel$$4.readString();
        spot.type = string$$3 != null ? Spot.Type.valueOf(string$$3) : null;
        spot.lastEditedUserName = parcel$$4.readString();
        spot.alldayOpen = parcel$$4.readInt() == 1;
        spot.openFrom = (Date) parcel$$4.readSerializable();
        spot.cityName = parcel$$4.readString();
        spot.openTill = (Date) parcel$$4.readSerializable();
        spot.price = parcel$$4.readFloat();
        spot.name = parcel$$4.readString();
        spot.ownerUserId = parcel$$4.readString();
        spot.lastEditedUserId = parcel$$4.readString();
        spot.lastEditedDate = (Date) parcel$$4.readSerializable();
        spot.openingHours = parcel$$4.readString();
        spot.lastEditedUserPhoto = parcel$$4.readString();
        spot.longitude = parcel$$4.readDouble();
        spot.likes = parcel$$4.readInt();

        return spot;
    }
}
