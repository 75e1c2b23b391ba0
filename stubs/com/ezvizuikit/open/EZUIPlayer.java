/*
 * Stand-in for the video SDK's EZUIPlayer, which no registry serves. It plays nothing: it checks
 * the key and token given to EZUIKit and the URL's form, ezopen://<host>/<device>/<channel>[.kind],
 * and answers through the callback on the main thread: prepared after setUrl, then success on
 * startPlay; or failure with an EZUIError code.
 */
package com.ezvizuikit.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;
import java.util.regex.Pattern;

public class EZUIPlayer extends RelativeLayout {
    private static final Pattern URL = Pattern.compile("ezopen://[^/\\s]+/\\w+/\\d+(\\.\\w+)*");
    // getStatus(): 0 before play, 1 playing, 2 stopped (by stopPlay or a failure).
    private static final int STATUS_PLAY = 1;
    private static final int STATUS_STOP = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surface;
    private View loadingView;
    private EZUIPlayerCallBack callBack;
    private EZUIError error;
    private int status;

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface);
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
        addView(loadingView);
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUrl(String url) {
        if (TextUtils.isEmpty(EZUIKit.appKey)) {
            error = new EZUIError(EZUIError.ERROR_APPKEY);
        } else if (TextUtils.isEmpty(EZUIKit.accessToken)) {
            error = new EZUIError(EZUIError.ERROR_ACCESSTOKEN);
        } else {
            error = URL.matcher(url).matches() ? null : new EZUIError(EZUIError.ERROR_URL);
        }
        if (error != null) {
            startPlay();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onPrepared();
                }
            });
        }
    }

    /**
     * The real player opens and decodes the stream before it reports; this stub only sets the
     * status and posts the outcome already fixed in setUrl, so success here proves nothing about a
     * camera or network.
     */
    public void startPlay() {
        status = error == null ? STATUS_PLAY : STATUS_STOP;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (EZUIKit.debug) {
                    Log.d("EZUIPlayer", error == null ? "play success" : "play fail " + error.getInternalErrorCode());
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (error == null) {
                    callBack.onPlaySuccess();
                } else {
                    callBack.onPlayFail(error);
                }
            }
        });
    }

    public void stopPlay() {
        status = STATUS_STOP;
    }

    public void releasePlayer() {
        stopPlay();
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public int getStatus() {
        return status;
    }

    public void setSurfaceSize(int width, int height) {
        surface.setLayoutParams(new LayoutParams(width, height));
    }

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }
}
