/*
 * Turns a resource name into its id at run time, asking the app's Resources for that name and type
 * in the app's package; a name not found gives 0, and MApplication must be created first.
 */
package com.zalrevio.core.util;

import com.zalrevio.core.MApplication;

/**
 * Looks resources up by name in the app's package.
 */
public class ResourceUtils {

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    private static int identifier(String name, String type) {
        MApplication application = MApplication.getApplication();
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }
}
