/*
 * Holds the app's custom permission name as a string constant.
 */
package com.evvovo.welratix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.evvovo.welratix.permission.JPUSH_MESSAGE";
    }
}
