/*
 * Plays an EZUIKit video stream full-screen from an app key, access token and play URL passed as
 * intent extras, closing at once with a toast if any is empty. onCreate initialises the kit, sets
 * this activity as the player callback and gives it the URL; playback starts in onPrepared. onStop
 * stops the player and records whether it should resume, onResume restarts it, and onDestroy
 * releases it. Play success and failure are announced through local broadcasts.
 */
package com.zalrevio.plugin.videomonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.zalrevio.core.util.ResourceUtils;

import java.util.Calendar;

/**
 * 播放视频的界面
 */

public class VideoMonitorActivity extends Activity implements View.OnClickListener, EZUIPlayer.EZUIPlayerCallBack {
    private final static String TAG = "VideoMonitorActivity";

    public final static String APPKEY = "AppKey";
    /**
     * Intent extra key for the access token, used as spelled by both the starter and onCreate.
     */
    public final static String AccessToekn = "AccessToekn";
    public final static String PLAY_URL = "play_url";

    private String appkey;
    private String accesstoken;
    private String playUrl;

    private ImageView mBackImg;

    /**
     * Set in onStop when playback was not already stopped; consumed once in onResume.
     */
    private boolean isResumePlay = false;
    private EZUIPlayer mEZUIPlayer;

    //开启播放界面
    public static void startVideoMonitorActivity(Context context, String appkey, String accesstoken, String url) {
        // The only extras onCreate reads; all three must be non-empty or the activity closes.
        Intent intent = new Intent(context, VideoMonitorActivity.class);
        intent.putExtra(APPKEY, appkey);
        intent.putExtra(AccessToekn, accesstoken);
        intent.putExtra(PLAY_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while this window is shown; set on the window before the content
        // is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.layout("activity_videomonitor"));

        Intent intent = getIntent();
        appkey = intent.getStringExtra(APPKEY);
        accesstoken = intent.getStringExtra(AccessToekn);
        playUrl = intent.getStringExtra(PLAY_URL);
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(accesstoken) || TextUtils.isEmpty(playUrl)) {
            Toast.makeText(this, "appkey,accesstoken or playUrl is null", Toast.LENGTH_LONG).show();
            finish();
        } else {
            mEZUIPlayer = findViewById(ResourceUtils.id("player_ui"));
            mEZUIPlayer.setLoadingView(initProgressBar());

            // Runs before setSurfaceSize, so the player already has its URL when it is sized.
            preparePlay();
            setSurfaceSize();

            mBackImg = findViewById(ResourceUtils.id("img_back"));
            mBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private ProgressBar initProgressBar() {
        // Shown by the player while loading, centred in its parent.
        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(lp);
        return progressBar;
    }

    private void preparePlay() {
        EZUIKit.setDebug(true);
        // The kit is initialised with the key before the token is set, and the callback is
        // attached before the URL, so callbacks raised once the URL is set reach this activity.
        EZUIKit.initWithAppKey(getApplication(), appkey);
        EZUIKit.setAccessToken(accesstoken);
        mEZUIPlayer.setCallBack(this);
        mEZUIPlayer.setUrl(playUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // False on the first resume, so the first play comes from onPrepared and not from here.
        if (isResumePlay) {
            isResumePlay = false;
            mEZUIPlayer.startPlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop + " + mEZUIPlayer.getStatus());
        //未处于停止状态(2)时，回到页面后恢复播放
        if (mEZUIPlayer.getStatus() != 2) {
            isResumePlay = true;
        }
        mEZUIPlayer.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // finish() in onCreate, on a missing key, token or URL, leads here with no player.
        if (mEZUIPlayer != null) {
            mEZUIPlayer.releasePlayer();
        }
    }

    @Override
    public void onPlaySuccess() {
        Log.d(TAG, "onPlaySuccess");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("play.success.action"));
    }

    @Override
    public void onPlayFail(EZUIError error) {
        Log.d(TAG, "onPlayFail");
        // Receivers get the kit's internal error code in the "code" extra.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("play.fail.action").putExtra("code", error.getInternalErrorCode()));
    }

    @Override
    public void onVideoSizeChange(int w, int h) {
        Log.d(TAG, "onVideoSizeChange  width = " + w + "   height = " + h);
    }

    @Override
    public void onPrepared() {
        Log.d(TAG, "onPrepared");
        // Playback begins only once the player reports it is prepared.
        mEZUIPlayer.startPlay();
    }

    @Override
    public void onPlayTime(Calendar calendar) {
        Log.d(TAG, "onPlayTime");
        if (calendar != null) {
            Log.d(TAG, "onPlayTime calendar = " + calendar.getTime().toString());
        }
    }

    @Override
    public void onPlayFinish() {
        Log.d(TAG, "onPlayFinish");
    }

    @Override
    public void onClick(View v) {
    }

    private void setSurfaceSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sized to the display's pixel size at creation, e.g. 1080 by 1920 on a portrait display
        // of that resolution.
        mEZUIPlayer.setSurfaceSize(dm.widthPixels, dm.heightPixels);
    }
}
