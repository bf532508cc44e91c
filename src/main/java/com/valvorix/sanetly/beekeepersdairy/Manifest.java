/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant for code references.
 */
package com.valvorix.sanetly.beekeepersdairy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valvorix.sanetly.beekeepersdairy.permission.C2D_MESSAGE";
    }
}
