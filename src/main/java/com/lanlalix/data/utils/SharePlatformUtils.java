/*
 * Builds one webpage share and sends it through a ShareSDK Platform. with makes a fresh builder,
 * setShareContent fills the params, setShareListener stores the callback, and share attaches a
 * listener to the platform before calling its share. Each platform callback becomes one message
 * string, with null meaning success, and post delivers it on the main thread. A cancel is reported
 * as a failure with its own message.
 */
package com.lanlalix.data.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlalix.data.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 分享到第三方平台(ShareSDK): 网页类型, 标题/摘要/图片/链接; 结果在主线程回调
 */
public class SharePlatformUtils {

    public interface SharePlatformListener {
        void onShareSuccess();

        void onShareFailed(String msg);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each builder has one params object; calling setShareContent again overwrites it, and share
     * sends whatever it holds at that moment.
     */
    private final Platform.ShareParams params = new Platform.ShareParams();
    private SharePlatformListener listener;

    private SharePlatformUtils(Context context) {
        this.context = context;
    }

    public static SharePlatformUtils with(Context context) {
        return new SharePlatformUtils(context);
    }

    public SharePlatformUtils setShareContent(String title, String summary, String imageUrl, String url) {
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setText(summary);
        params.setImageUrl(imageUrl);
        // The same url fills both the title link and the page link.
        params.setTitleUrl(url);
        params.setUrl(url);
        return this;
    }

    public SharePlatformUtils setShareListener(SharePlatformListener listener) {
        this.listener = listener;
        return this;
    }

    public void share(Platform platform) {
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> map) {
                post(null);
            }

            @Override
            public void onError(Platform p, int action, Throwable throwable) {
                post(context.getString(R.string.share_failed));
            }

            @Override
            public void onCancel(Platform p, int action) {
                post(context.getString(R.string.share_cancel));
            }
        });
        platform.share(params);
    }

    private void post(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted message runs, not when the platform
                // answered, so a listener set or cleared in between is the one used.
                if (listener == null) return;
                if (error == null) listener.onShareSuccess();
                else listener.onShareFailed(error);
            }
        });
    }
}
