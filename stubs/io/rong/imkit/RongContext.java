/*
 * Stand-in for the chat SDK's RongContext, which no registry serves: the SDK's context, null until
 * RongIM.init readies the SDK. It holds the listener that the conversation asks for permissions.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private RongIM.RequestPermissionsListener requestPermissionListener;

    RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return instance;
    }

    public void setRequestPermissionListener(RongIM.RequestPermissionsListener listener) {
        requestPermissionListener = listener;
    }

    public RongIM.RequestPermissionsListener getRequestPermissionListener() {
        return requestPermissionListener;
    }
}
