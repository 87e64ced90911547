/*
 * Holds permission name strings for use in code, nested under permission like Android's own
 * Manifest class.
 */
package com.renvivex.eclass.studentzone;

public final class Manifest {

    public static final class permission {

        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";

        public static final String INNER_BROADCAST = "com.renvivex.eclass.studentzone.permission.INNER_BROADCAST";

    }

}
