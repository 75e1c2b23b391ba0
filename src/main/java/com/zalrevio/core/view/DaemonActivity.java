package com.zalrevio.core.view;

import android.app.Activity;
import android.os.Bundle;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

/**
 * The app's launcher page. It readies the chat SDK when it is not ready, so that pages opened
 * after it, such as the conversation page, can use it.
 */
public class DaemonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RongContext.getInstance() == null) {
            RongIM.init(getApplicationContext());
        }
    }
}
