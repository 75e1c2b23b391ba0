/*
 * Stand-in for the chat SDK's RongIM, which no registry serves: init readies the SDK.
 */
package io.rong.imkit;

import android.content.Context;

public class RongIM {

    public static void init(Context context) {
        RongContext.init(context);
    }

    public interface RequestPermissionsListener {
        void onPermissionRequest(String[] permissions, int requestCode);
    }
}
