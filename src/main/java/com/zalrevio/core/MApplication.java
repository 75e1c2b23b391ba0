/*
 * Keeps the running Application in a static field once onCreate runs, so static helpers can reach
 * it; before that the getter gives null.
 */
package com.zalrevio.core;

import android.app.Application;

/**
 * The app's Application, named in the manifest.
 */
public class MApplication extends Application {
    private static MApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static MApplication getApplication() {
        return application;
    }
}
