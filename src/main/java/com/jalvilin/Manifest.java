/*
 * Custom permission name constants, so code can refer to them without retyping the strings. Three
 * cover download-manager access and completion broadcasts, and one covers JPush messages.
 */
package com.jalvilin;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.jaldera.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.jaldera.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.jaldera.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

        //极光推送
        public static final String JPUSH_MESSAGE = "com.jalvilin.permission.JPUSH_MESSAGE";
    }
}
