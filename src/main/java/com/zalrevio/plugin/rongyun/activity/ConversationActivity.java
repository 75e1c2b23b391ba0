/*
 * Opens a chat page for one conversation on the Rong IM kit, or, when the kit context is not yet
 * set up, starts DaemonActivity instead and builds nothing. The intent's data URI gives the
 * conversation type, target id and title, which feed the embedded ConversationFragment and the
 * header bar. Static fields (subTitle, isShowRight, navBarJson, isCloseAnim) shape the header and
 * the closing animation each time a page opens. Header icons and the bar background come from a
 * URL, loaded on a worker thread, or from a local file, and are applied on the UI thread. Back and
 * right-button taps send local broadcasts and then close the page through onFinish.
 */
package com.zalrevio.plugin.rongyun.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.core.MApplication;
import com.zalrevio.core.util.FileUtils;
import com.zalrevio.core.util.ResourceUtils;
import com.zalrevio.core.view.DaemonActivity;
import com.zalrevio.plugin.rongyun.util.ActivityStackManagerUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 会话界面。
 */
public class ConversationActivity extends FragmentActivity {
    /**
     * The live page, set in onCreate and cleared in onDestroy; it stays null when the kit was not
     * ready.
     */
    public static ConversationActivity mActivity;
    /**
     * Optional header styling read in getIntentData; null leaves the layout's own look.
     */
    public static JSONObject navBarJson;
    private TextView mTitle, mSubTitle;
    public static int REQUEST_AUDIO_PERMISSION_CODE = 100;
    public static int REQUEST_CAMER_PERMISSION_CODE = 101;
    public static String subTitle = "";
    /**
     * True shows the right button; false hides it with INVISIBLE, which keeps its layout space,
     * unlike GONE.
     */
    public static boolean isShowRight = false;
    private RelativeLayout bar;
    private ImageView mBack, rightImg;
    ConversationFragment fragment;
    //为 true 时关闭页面不使用切换动画
    public static boolean isCloseAnim = false;
    //右侧按钮点击事件通知
    public static final String CLICK_RIGHT_ICON_ACTION = "rong.click.right_icon.action";
    //返回事件通知
    public static final String GOBACK_ACTION = "rong.goback.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a kit context no layout is set, the activity is not pushed on the stack, and no
        // permission listener is registered.
        if (RongContext.getInstance() == null) {
            //由于融云sdk环境尚未初始化，需要跳转页面进行操作
            Intent intent = new Intent(this, DaemonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            mActivity = this;
            // Pairs with popActivity in onDestroy.
            ActivityStackManagerUtils.getActivityStackManager().pushActivity(this);
            setContentView(ResourceUtils.layout("rc_conversation"));
            Intent intent = getIntent();
            // This must run before getIntentData, which writes to mTitle, mSubTitle and rightImg,
            // the views looked up here.
            setActionBar();
            getIntentData(intent);
            //动态权限申请的监听
            RongContext.getInstance().setRequestPermissionListener(
                    new RongIM.RequestPermissionsListener() {
                        @Override
                        public void onPermissionRequest(String[] permissions,
                                                        int requestCode) {
                            // Runtime permission requests exist only from API 23; on older systems
                            // the request is dropped.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(permissions, requestCode);
                            }
                        }
                    });
        }
    }


    private String mTargetId, mTargetIds;

    private Conversation.ConversationType mConversationType;

    /**
     * 展示如何从 Intent 中得到 融云会话页面传递的 Uri
     */
    private void getIntentData(Intent intent) {

        // Assumes the intent carries a data URI; a null one throws here.
        mTargetId = intent.getData().getQueryParameter("targetId");
        mTargetIds = intent.getData().getQueryParameter("targetIds");

        //得到 ConversationType 标识
        mConversationType = Conversation.ConversationType.valueOf(intent.getData()
                .getLastPathSegment().toUpperCase(Locale.ROOT));

        // Runs before any header styling, so the chat loads even if styling later fails.
        enterFragment(mConversationType, mTargetId);
        //得到 开发者传入的会话标题

        //设置标题
        setActionBarTitle(intent.getData().getQueryParameter("title"));
        //设置子标题
        if (!TextUtils.isEmpty(subTitle)) {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(subTitle);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
        //是否显示了右侧
        if (isShowRight) {
            rightImg.setVisibility(View.VISIBLE);
        } else {
            rightImg.setVisibility(View.INVISIBLE);
        }
        if (navBarJson != null) {
            //设置navigationBar
            String leftIconPath = navBarJson.optString("leftIconPath");
            if (!TextUtils.isEmpty(leftIconPath)) {
                // Any path starting with "http" is fetched over the network off the UI thread; any
                // other value is taken as a local file and decoded on the UI thread.
                if (leftIconPath.startsWith("http")) {
                    new Thread() {
                        public void run() {
                            try {
                                InputStream in = new URL(leftIconPath).openStream();
                                Bitmap bit = BitmapFactory.decodeStream(in);
                                // The stream is closed only when decoding returns normally; an
                                // IOException skips the icon and just logs.
                                in.close();
                                setLeftIcon(bit);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    // decodeFile returns null for an unreadable path, which setLeftIcon ignores.
                    setLeftIcon(BitmapFactory.decodeFile(FileUtils.getAbsolutePath(leftIconPath)));
                }
            }
            //barTitle
            if (!TextUtils.isEmpty(navBarJson.optString("barTitle"))) {
                mTitle.setText(navBarJson.optString("barTitle"));
                // setTextSize uses scaled pixels, so the default is 18sp; a barTitle without
                // barFontSize still gets 18.
                mTitle.setTextSize(navBarJson.optInt("barFontSize", 18));
            }
            //barSubTitle
            if (!TextUtils.isEmpty(navBarJson.optString("barSubTitle"))) {
                mSubTitle.setVisibility(View.VISIBLE);
                mSubTitle.setText(navBarJson.optString("barSubTitle"));
                // Default subtitle size is 11sp.
                mSubTitle.setTextSize(navBarJson.optInt("barSubTitleFontSize", 11));
            }

            // Color.parseColor throws IllegalArgumentException on a malformed value; the catch
            // below swallows it and also skips the text colours after the failing line.
            try {
                bar = findViewById(ResourceUtils.id("rela_navbar"));
                //背景颜色
                String barColor = navBarJson.optString("barColor", "#000000");

                if (!TextUtils.isEmpty(barColor)) {
                    // A value starting with "#" is a colour; anything else is an image URL or file
                    // path used as the bar background.
                    if (barColor.startsWith("#")) {
                        bar.setBackgroundColor(Color.parseColor(barColor));
                    } else {
                        if (barColor.startsWith("http")) {
                            new Thread() {
                                public void run() {
                                    try {
                                        InputStream in = new URL(barColor).openStream();
                                        Bitmap bit = BitmapFactory.decodeStream(in);
                                        in.close();
                                        setBarBg(bit);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        } else {
                            setBarBg(BitmapFactory.decodeFile(FileUtils.getAbsolutePath(barColor)));
                        }
                    }
                }
                //文字颜色
                mTitle.setTextColor(Color.parseColor(navBarJson.optString("barTitleColor", "#000000")));
                mSubTitle.setTextColor(Color.parseColor(navBarJson.optString("barSubTitleColor", "#999999")));

            } catch (Exception e) {
            }

            //right
            String rightIconPath = navBarJson.optString("rightIconPath");
            // Same URL-or-file rule as the left icon.
            if (!TextUtils.isEmpty(rightIconPath)) {
                if (rightIconPath.startsWith("http")) {
                    new Thread() {
                        public void run() {
                            try {
                                InputStream in = new URL(rightIconPath).openStream();
                                Bitmap bit = BitmapFactory.decodeStream(in);
                                in.close();
                                setRightIcon(bit);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    setRightIcon(BitmapFactory.decodeFile(FileUtils.getAbsolutePath(rightIconPath)));
                }
            }
        }
    }

    /**
     * Callers may run on a worker thread, so view changes are posted to the UI thread; a null
     * bitmap keeps the layout's default back icon.
     */
    private void setLeftIcon(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    mBack.setImageBitmap(bitmap);
                    ViewGroup.LayoutParams params = mBack.getLayoutParams();
                    // WRAP_CONTENT lets the button take the downloaded image's own width; padding
                    // values are in pixels.
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mBack.setPadding(32, 0, 0, 0);
                    mBack.setLayoutParams(params);
                }
            }
        });
    }

    private void setRightIcon(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    rightImg.setImageBitmap(bitmap);
                    ViewGroup.LayoutParams params = rightImg.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rightImg.setPadding(0, 0, 32, 0);
                    rightImg.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * A null bitmap leaves whatever background is already set, including a colour set above.
     */
    private void setBarBg(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    bar.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        });
    }

    /**
     * 加载会话页面 ConversationFragment
     *
     * @param conversationType 会话类型
     * @param targetId         会话 Id
     */
    private void enterFragment(Conversation.ConversationType conversationType, String targetId) {

        // The fragment is declared in the layout; a layout without the "conversation" id leaves it
        // null and setUri throws.
        fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(ResourceUtils.id("conversation"));

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase(Locale.ROOT))
                .appendQueryParameter("targetId", targetId).build();

        fragment.setUri(uri);
    }


    /**
     * 设置头部栏的返回和右侧按钮事件
     */
    private void setActionBar() {
        // Must run after setContentView; these views are null before it.
        mTitle = findViewById(ResourceUtils.id("title"));
        mSubTitle = findViewById(ResourceUtils.id("sub_title"));
        mBack = findViewById(ResourceUtils.id("img_back"));
        rightImg = findViewById(ResourceUtils.id("img_right"));

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送返回事件通知
                LocalBroadcastManager.getInstance(ConversationActivity.this).sendBroadcast(new Intent(GOBACK_ACTION));
                onFinish();
            }
        });

        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送用户信息点击事件通知——用于app打开用户信息详情界面
                Intent userInfoIntent = new Intent("rong.click.userinfo.action");
                userInfoIntent.putExtra("direction", 1);
                LocalBroadcastManager.getInstance(MApplication.getApplication()).sendBroadcast(userInfoIntent);

                //发送右侧点击事件通知——用于app点几右侧按钮进行业务处理
                LocalBroadcastManager.getInstance(MApplication.getApplication()).sendBroadcast(new Intent(CLICK_RIGHT_ICON_ACTION));
                onFinish();
            }
        });
    }


    /**
     * 设置 title。
     *
     * @param title 开发者传入的会话标题
     */
    private void setActionBarTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only codes 100 and 101 are checked, and only the first result; an empty result array
        // counts as denied and shows a toast.
        if (requestCode == REQUEST_AUDIO_PERMISSION_CODE || requestCode == REQUEST_CAMER_PERMISSION_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "\u6743\u9650\u83b7\u53d6\u5931\u8d25,\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //finish页面时结束动画
    public void onFinish() {
        // overridePendingTransition must follow finish() to replace the closing animation; 0 for
        // both sides means none.
        this.finish();
        if (isCloseAnim) {
            overridePendingTransition(0, 0);
        } else {
            // Animations are looked up by name at runtime; a name that is not found gives 0, which
            // plays no animation on that side.
            overridePendingTransition(getResources().getIdentifier("rong_left_in", "anim", getPackageName()), getResources().getIdentifier("rong_right_out", "anim", getPackageName()));
        }
    }

    //处理系统返回事件
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back closes through onFinish and keeps the same
        // animation and broadcast as the header back button.
        LocalBroadcastManager.getInstance(ConversationActivity.this).sendBroadcast(new Intent(GOBACK_ACTION));
        onFinish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivity = null;
        ActivityStackManagerUtils.getActivityStackManager().popActivity(this);
    }
}
