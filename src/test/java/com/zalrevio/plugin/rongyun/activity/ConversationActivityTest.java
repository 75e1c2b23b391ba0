package com.zalrevio.plugin.rongyun.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalrevio.Broadcasts;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.core.view.DaemonActivity;

import io.rong.imkit.RongContext;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {
    /**
     * Its files folder holds relatively named icons from navBarJson, and its shadow records pages
     * started outside an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The header fields are static, so a value one page was opened with would stay for the next
     * page, even later in the same test.
     */
    @Before
    public void resetHeader() {
        ConversationActivity.subTitle = "";
        ConversationActivity.isShowRight = false;
        ConversationActivity.isCloseAnim = false;
        ConversationActivity.navBarJson = null;
    }

    /** Opens the app through its launcher, which readies the chat SDK, then the conversation. */
    private ConversationActivity open() {
        // DaemonActivity creates the SDK's context first; without it the conversation page builds
        // no views and starts DaemonActivity instead.
        Robolectric.setupActivity(DaemonActivity.class);
        return start().get();
    }

    private ActivityController<ConversationActivity> start() {
        // The last path segment gives the type and targetId the target, so the fragment's first
        // child shows "private: 42"; title fills the header.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.zalrevio/conversation/private?targetId=42&title=Alice"));
        assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
    }

    private static <T extends View> T view(ConversationActivity activity, String id) {
        return activity.findViewById(ResourceUtils.id(id));
    }

    private static String text(ConversationActivity activity, String id) {
        return String.valueOf(((TextView) view(activity, id)).getText());
    }

    /**
     * Robolectric's shadow bitmap remembers the file it was decoded from, telling which icon file
     * a view shows; the cast fails on a non-bitmap drawable.
     */
    private static String iconPath(ImageView view) {
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    @Config(qualifiers = "tr")
    public void opensTheConversationOfItsUri() {
        Robolectric.setupActivity(DaemonActivity.class);
        ActivityController<ConversationActivity> controller = start();
        ConversationActivity activity = controller.get();
        assertEquals("Alice", text(activity, "title"));
        assertEquals("private: 42", ((TextView) ((ViewGroup) view(activity, "conversation")).getChildAt(0)).getText().toString());
        assertSame(activity, ConversationActivity.mActivity);
        controller.destroy();
        assertNull(ConversationActivity.mActivity);
    }

    @Test
    public void headerShowsSubTitleAndRightIconOnlyWhenSet() {
        ConversationActivity.subTitle = "online";
        ConversationActivity.isShowRight = true;
        ConversationActivity activity = open();
        assertEquals("online", text(activity, "sub_title"));
        assertEquals(View.VISIBLE, view(activity, "sub_title").getVisibility());
        assertEquals(View.VISIBLE, view(activity, "img_right").getVisibility());

        // Clears the static fields before the second open, whose page shows the defaults: sub
        // title GONE, taking no space, and the right icon INVISIBLE, still keeping its space.
        resetHeader();
        activity = open();
        assertEquals(View.GONE, view(activity, "sub_title").getVisibility());
        assertEquals(View.INVISIBLE, view(activity, "img_right").getVisibility());
    }

    @Test
    public void navBarJsonStylesTheHeaderFromFilesAndHttp() throws Exception {
        final File icon = new File("src/main/res/drawable/icon_back.png");
        Files.copy(icon.toPath(), new File(app.getFilesDir(), "left.png").toPath());
        // Port 0 lets the system pick a free loopback port, read back through
        // getAddress().getPort() for barColor.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, icon.length());
            exchange.getResponseBody().write(Files.readAllBytes(icon.toPath()));
            exchange.close();
        });
        server.start();
        // A barColor that is a URL makes the page fetch the bar background over HTTP; leftIconPath
        // is relative, rightIconPath absolute.
        ConversationActivity.navBarJson = new JSONObject().put("barTitle", "Bob").put("barFontSize", 20)
                .put("barSubTitle", "busy").put("barSubTitleFontSize", 12)
                .put("barColor", "http://127.0.0.1:" + server.getAddress().getPort() + "/bar.png")
                .put("barTitleColor", "#ff0000").put("barSubTitleColor", "#00ff00")
                .put("leftIconPath", "left.png").put("rightIconPath", icon.getAbsolutePath());
        ConversationActivity activity = open();
        TextView title = view(activity, "title");
        TextView subTitle = view(activity, "sub_title");
        // getTextSize is in pixels, so 20.0 matches barFontSize 20 only while the test screen maps
        // a size unit to one pixel.
        assertEquals("Bob 20.0 " + Color.RED, title.getText() + " " + title.getTextSize() + " " + title.getCurrentTextColor());
        assertEquals("busy 12.0 " + Color.GREEN, subTitle.getText() + " " + subTitle.getTextSize() + " " + subTitle.getCurrentTextColor());
        assertEquals(32, view(activity, "img_back").getPaddingLeft());
        assertEquals(32, view(activity, "img_right").getPaddingRight());
        assertEquals(new File(app.getFilesDir(), "left.png").getAbsolutePath(), iconPath(view(activity, "img_back")));
        assertEquals(icon.getAbsolutePath(), iconPath(view(activity, "img_right")));
        // The HTTP image arrives off the main thread: poll up to 100 times, 50 ms apart (about 5
        // s), idling the main looper so a posted update applies.
        for (int i = 0; i < 100 && !(view(activity, "rela_navbar").getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        server.stop(0);
        assertTrue(view(activity, "rela_navbar").getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void barColourSetsTheBarAndAMalformedOneSkipsTheTextColours() throws Exception {
        ConversationActivity.navBarJson = new JSONObject().put("barColor", "#336699").put("barTitleColor", "#ff0000");
        ConversationActivity activity = open();
        assertEquals(0xff336699, ((ColorDrawable) view(activity, "rela_navbar").getBackground()).getColor());
        assertEquals(Color.RED, ((TextView) view(activity, "title")).getCurrentTextColor());

        // Changes the object the static field still holds; "#33669" has five digits, which
        // Color.parseColor rejects, and the title then stays black instead of red.
        ConversationActivity.navBarJson.put("barColor", "#33669");
        assertEquals(Color.BLACK, ((TextView) view(open(), "title")).getCurrentTextColor());
    }

    @Test
    public void backFromTheHeaderAndTheSystemBroadcastsAndCloses() {
        // Registered before both pages open and kept across them, so the count is 1 after the
        // header back and 2 after the system back.
        Broadcasts broadcasts = new Broadcasts(ConversationActivity.GOBACK_ACTION);
        ConversationActivity activity = open();
        view(activity, "img_back").performClick();
        assertEquals(1, broadcasts.received().size());
        assertTrue(activity.isFinishing());
        assertEquals(app.getResources().getIdentifier("rong_left_in", "anim", app.getPackageName()),
                shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(app.getResources().getIdentifier("rong_right_out", "anim", app.getPackageName()),
                shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        // With isCloseAnim set, closing leaves no pending transition, so the enter animation id
        // stays 0.
        ConversationActivity.isCloseAnim = true;
        activity = open();
        activity.onBackPressed();
        assertEquals(2, broadcasts.received().size());
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void rightIconBroadcastsUserInfoThenRightClickAndCloses() {
        // Both actions share one list in delivery order: index 0 must be the user-info broadcast,
        // index 1 the right-click one.
        Broadcasts broadcasts = new Broadcasts("rong.click.userinfo.action", ConversationActivity.CLICK_RIGHT_ICON_ACTION);
        ConversationActivity activity = open();
        view(activity, "img_right").performClick();
        assertEquals(1, broadcasts.received().get(0).getIntExtra("direction", 0));
        assertEquals(ConversationActivity.CLICK_RIGHT_ICON_ACTION, broadcasts.received().get(1).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionRequestsOfTheSdkAndTheirDenials() {
        ConversationActivity activity = open();
        ViewGroup conversation = view(activity, "conversation");
        // Robolectric grants no permissions by default, so Voice calls the SDK's permission
        // listener, set by the page, and the page asks for RECORD_AUDIO with code 100.
        conversation.getChildAt(1).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED: a grant shows no toast, a denial one,
        // and empty results count as a denial.
        activity.onRequestPermissionsResult(100, audio, new int[]{0});
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(100, audio, new int[]{-1});
        assertEquals(1, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());

        conversation.getChildAt(2).performClick();
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withTheSdkNotReadyItHandsOverToDaemonActivity() throws Exception {
        // Clearing the SDK's static context by reflection makes it not ready; mActivity is cleared
        // so the later null check shows the page never registered.
        Field instance = RongContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ConversationActivity.mActivity = null;
        ConversationActivity activity = start().get();
        Intent daemon = shadowOf(app).getNextStartedActivity();
        assertEquals(DaemonActivity.class.getName(), daemon.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, daemon.getFlags() & flags);
        assertNull(view(activity, "title"));
        assertNull(ConversationActivity.mActivity);

        // Running DaemonActivity with the handed-over intent readies the SDK, after which a fresh
        // conversation page opens normally.
        Robolectric.buildActivity(DaemonActivity.class, daemon).setup();
        assertEquals("Alice", text(start().get(), "title"));
    }
}
