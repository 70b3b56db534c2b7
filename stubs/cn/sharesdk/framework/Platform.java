// Stand-in for ShareSDK's Platform (sign-in and share service, not available here): every sign-in or
// share ends in the listener's onError (no client / service here), on the main thread; no user is made up.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * removeCookie is ignored here, while ShareSDK's removeAccount(true) also clears the
     * platform's web cookies.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /**
     * Empty here, so the flag has no effect; in ShareSDK, passing true turns off sign-in through
     * the platform's installed client.
     */
    public void SSOSetting(boolean disabled) {
    }

    /** Asks for the signed-in user's info: answers onError, as no sign-in service is reachable here. */
    public void showUser(String account) {
        fail(ACTION_USER_INFOR);
    }

    /** Shares: answers onError, as no client of this platform is installed here. */
    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    private void fail(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(Platform.this, action, new IllegalStateException(getName() + " client is not available"));
                }
            }
        });
    }

    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) { put("title", title); }
        public void setTitleUrl(String url) { put("titleUrl", url); }
        public void setText(String text) { put("text", text); }
        public void setImageUrl(String url) { put("imageUrl", url); }
        public void setUrl(String url) { put("url", url); }
        public void setShareType(int type) { put("shareType", type); }
    }
}
