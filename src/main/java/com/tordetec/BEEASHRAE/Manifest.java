/*
 * Holds this app's custom Android permission names as string constants, each prefixed with the
 * app's package name.
 */
package com.tordetec.BEEASHRAE;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.tordetec.BEEASHRAE.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.tordetec.BEEASHRAE.permission.MAPS_RECEIVE";
    }
}
