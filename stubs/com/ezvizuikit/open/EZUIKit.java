/*
 * Stand-in for the video SDK's EZUIKit, which no registry serves: it keeps the app key and the
 * access token that EZUIPlayer checks.
 */
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {
    static boolean debug;
    static String appKey;
    static String accessToken;

    public static void setDebug(boolean debug) {
        EZUIKit.debug = debug;
    }

    public static void initWithAppKey(Application application, String appKey) {
        EZUIKit.appKey = appKey;
    }

    public static void setAccessToken(String accessToken) {
        EZUIKit.accessToken = accessToken;
    }
}
