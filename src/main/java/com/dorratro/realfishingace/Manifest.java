package com.dorratro.realfishingace;

/**
 * Wrapper class for the application manifest
 */
public final class Manifest {
    /**
     * Holds the custom permission name, built from this app's package name.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorratro.realfishingace.permission.C2D_MESSAGE";
    }
}
