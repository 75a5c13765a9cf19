package com.valdano.amateursurgeon3;

/**
 * Holds the permission name that push notification broadcasts are checked against.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to hold in order to process the Push Notification Broadcast Message
         */
        public static final String C2D_MESSAGE="com.valdano.amateursurgeon3.permission.C2D_MESSAGE";
    }
}
