/*
 * Plain holder for a user's public profile, level progress and the spots they added, which start
 * as an empty list.
 */
package de.daldabex.model;

import java.util.ArrayList;
import java.util.List;

public class Hunter {
    public String userId;
    public String firstName;
    public String lastName;
    public String profilePhoto;

    public int lvl = 1;
    public int lvlSpotsAdded = 0;
    public String lvlName;
    public float lvlPercentageTillNextLevel = 0;
    public int rankingNumber;
    public int lvlTotalPoints = 0;
    public List<Spot> spotsAddedList = new ArrayList<>();
}
