/*
 * Exercises VideoMonitorActivity under Robolectric, started from DaemonActivity through
 * startVideoMonitorActivity and then driven step by step through its lifecycle. Outcomes come back
 * as local broadcasts, caught by one receiver for success and one for failure, and as the player's
 * status: 0 before play, 1 playing, 2 stopped.
 */
package com.zalrevio.plugin.videomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIPlayer;
import com.zalrevio.Broadcasts;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.core.view.DaemonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoMonitorActivityTest {
    /**
     * Matches the player's URL form: a host, device D12345, channel 1 with a .live suffix.
     */
    private static final String URL = "ezopen://camera.local/D12345/1.live";
    /**
     * Each test gets new receivers, registered before any page starts, so counts begin at zero.
     */
    private final Broadcasts played = new Broadcasts("play.success.action");
    private final Broadcasts failed = new Broadcasts("play.fail.action");

    /** Starts the page from the app's launcher page, as the app's callers do, up to its onCreate. */
    private static ActivityController<VideoMonitorActivity> start(String appkey, String accessToken, String playUrl) {
        Activity caller = Robolectric.setupActivity(DaemonActivity.class);
        VideoMonitorActivity.startVideoMonitorActivity(caller, appkey, accessToken, playUrl);
        // Stops after create, so each test chooses the lifecycle steps that follow.
        return Robolectric.buildActivity(VideoMonitorActivity.class, shadowOf(caller).getNextStartedActivity()).create();
    }

    private static EZUIPlayer player(Activity activity) {
        return activity.findViewById(ResourceUtils.id("player_ui"));
    }

    @Test
    public void playsTheStream() {
        VideoMonitorActivity activity = start("key", "token", URL).start().resume().visible().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        EZUIPlayer player = player(activity);
        // Child 0 is the video surface; the loading view set by the page comes second.
        assertTrue(player.getChildAt(1) instanceof ProgressBar);
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, player.getChildAt(0).getLayoutParams().width);
        assertEquals(display.heightPixels, player.getChildAt(0).getLayoutParams().height);
        // received() idles the main looper, running the player's posted callbacks and so the
        // success broadcast.
        assertEquals(1, played.received().size());
        assertEquals(1, player.getStatus());
    }

    @Test
    public void aUrlOfTheWrongFormFails() {
        start("key", "token", "rtsp://camera.local/1").start().resume();
        assertEquals(0, played.received().size());
        assertEquals(EZUIError.ERROR_URL, failed.received().get(0).getIntExtra("code", 0));
    }

    @Test
    public void aMissingKeyTokenOrUrlClosesThePage() {
        // An empty key, a null token and an empty URL must each show the toast and finish during
        // create.
        for (String[] input : new String[][]{{"", "token", URL}, {"key", null, URL}, {"key", "token", ""}}) {
            ActivityController<VideoMonitorActivity> controller = start(input[0], input[1], input[2]);
            assertEquals("appkey,accesstoken or playUrl is null", ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().isFinishing());
            controller.destroy();
        }
    }

    @Test
    public void playRestartsOnceOnReturnUnlessStopped() {
        ActivityController<VideoMonitorActivity> controller = start("key", "token", URL).start().resume();
        controller.pause().stop();
        // Leaving the page stops play, giving status 2.
        assertEquals(2, player(controller.get()).getStatus());
        controller.restart().start().resume();
        // Returning plays again: a second success broadcast and status 1.
        assertEquals(2, played.received().size());
        assertEquals(1, player(controller.get()).getStatus());

        // This URL lacks a channel, so play fails; after stop and return the failure count stays
        // 1, so a failed play is not retried.
        controller = start("key", "token", "ezopen://camera.local/D12345").start().resume();
        controller.pause().stop().restart().start().resume();
        assertEquals(1, failed.received().size());
    }

    @Test
    public void backClosesThePageAndDestroyReleasesThePlayer() {
        ActivityController<VideoMonitorActivity> controller = start("key", "token", URL).start().resume();
        EZUIPlayer player = player(controller.get());
        controller.get().findViewById(ResourceUtils.id("img_back")).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Destroy released the player, which removes all its child views.
        assertEquals(0, player.getChildCount());
    }
}
