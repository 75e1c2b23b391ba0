/*
 * Holds one process-wide stack of open activities, reached through the static getter; a page is
 * pushed when it opens and popped when it closes.
 */
package com.zalrevio.plugin.rongyun.util;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of the plugin's open pages.
 */
public class ActivityStackManagerUtils {
    private static final ActivityStackManagerUtils instance = new ActivityStackManagerUtils();
    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStackManagerUtils getActivityStackManager() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public void popActivity(Activity activity) {
        // Removes the given page wherever it sits, not only from the top; a page not in the stack
        // leaves it unchanged.
        activities.remove(activity);
    }
}
