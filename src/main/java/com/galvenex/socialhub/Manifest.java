package com.galvenex.socialhub;

/**
 * Permission name constants. Each string has to match the permission declared in the app manifest.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive cloud push messages.
         */
        public static final String C2D_MESSAGE = "com.galvenex.socialhub.permission.C2D_MESSAGE";
    }
}
