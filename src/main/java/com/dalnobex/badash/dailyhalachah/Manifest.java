/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.dalnobex.badash.dailyhalachah;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalnobex.badash.dailyhalachah.permission.C2D_MESSAGE";
    }

}
