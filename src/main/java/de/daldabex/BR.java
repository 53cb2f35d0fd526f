/*
 * Integer ids for data-binding variables; news selects ListItemNewsBinding.setVariable's only
 * case.
 */
package de.daldabex;

public class BR {
    public static final int _all = 0;

    public static final int news = 1;
}
