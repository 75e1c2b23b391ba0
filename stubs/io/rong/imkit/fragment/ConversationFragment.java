/*
 * Stand-in for the chat SDK's ConversationFragment, which no registry serves. It sends and shows
 * no messages: its view shows the type and target of the conversation that setUri binds it to,
 * and its voice and camera controls ask the SDK's permission listener for a missing permission.
 */
package io.rong.imkit.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;

public class ConversationFragment extends Fragment {
    private Uri uri;
    private TextView conversation;

    public void setUri(Uri uri) {
        this.uri = uri;
        showConversation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        conversation = new TextView(inflater.getContext());
        layout.addView(conversation);
        layout.addView(control(layout, "Voice", Manifest.permission.RECORD_AUDIO, 100));
        layout.addView(control(layout, "Camera", Manifest.permission.CAMERA, 101));
        showConversation();
        return layout;
    }

    private Button control(ViewGroup parent, String text, final String permission, final int requestCode) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(v.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    RongContext.getInstance().getRequestPermissionListener()
                            .onPermissionRequest(new String[]{permission}, requestCode);
                }
            }
        });
        return button;
    }

    private void showConversation() {
        if (uri != null && conversation != null) {
            conversation.setText(uri.getLastPathSegment() + ": " + uri.getQueryParameter("targetId"));
        }
    }
}
