/*
 * Exposes the permission string declared for push messages as a constant usable from code.
 */
package de.daldabex;

public final class Manifest {
    public static final class permission {
        /**
         * Permissions for push
         */
        @SuppressWarnings("unused")
        public static final java.lang.String C2D_MESSAGE = "de.daldabex.permission.C2D_MESSAGE";
    }
}
