package com.zalrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ezvizuikit.open.EZUIPlayer;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.plugin.rongyun.activity.ConversationActivity;
import com.zalrevio.plugin.videomonitor.VideoMonitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a page under Robolectric as Android would, from the input given on the command line, and
 * prints what it then shows and the local broadcasts it sent. The README says how to run it; the
 * plain test command does not.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
    private final Broadcasts broadcasts = new Broadcasts(ConversationActivity.GOBACK_ACTION,
            ConversationActivity.CLICK_RIGHT_ICON_ACTION, "rong.click.userinfo.action",
            "play.success.action", "play.fail.action");

    /** Opens the app through its launcher, then the conversation of -Duri=rong://... */
    @Test
    public void conversation() throws Exception {
        Activity launcher = launch(packageManager.getLaunchIntentForPackage("com.zalrevio"));
        launcher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("uri"))));
        show(launch(shadowOf(launcher).getNextStartedActivity()));
    }

    /** Opens the video page with -Dappkey, -Dtoken and -Durl. */
    @Test
    public void video() throws Exception {
        Activity launcher = launch(packageManager.getLaunchIntentForPackage("com.zalrevio"));
        VideoMonitorActivity.startVideoMonitorActivity(launcher,
                System.getProperty("appkey"), System.getProperty("token"), System.getProperty("url"));
        Activity page = launch(shadowOf(launcher).getNextStartedActivity());
        show(page);
        System.out.println("player status: " + ((EZUIPlayer) page.findViewById(ResourceUtils.id("player_ui"))).getStatus());
    }

    /** Starts the activity that the intent resolves to, as Android would. */
    private Activity launch(Intent intent) throws ClassNotFoundException {
        String name = packageManager.resolveActivity(intent, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    private void show(Activity page) {
        System.out.println("page: " + page.getClass().getSimpleName() + (page.isFinishing() ? " (finishing)" : ""));
        print(page.findViewById(android.R.id.content), "");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        for (Intent intent : broadcasts.received()) {
            System.out.println("broadcast: " + intent.getAction() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
    }

    private static void print(View view, String indent) {
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        String[] visibility = {"visible", "invisible", "gone"};
        System.out.println(indent + name + " " + visibility[view.getVisibility() / 4]
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
