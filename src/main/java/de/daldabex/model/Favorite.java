/*
 * Sugar record that persists one favorite through its favoriteId.
 */
package de.daldabex.model;

import com.orm.SugarRecord;

public class Favorite extends SugarRecord {
    public long favoriteId;
}
