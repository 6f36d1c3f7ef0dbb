/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.quadenix.c85;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quadenix.c85.permission.JPUSH_MESSAGE";
    }
}
