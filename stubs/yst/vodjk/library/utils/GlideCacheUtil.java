// Stand-in for the private yst.vodjk.library GlideCacheUtil: clears Glide's memory and disk caches.
package yst.vodjk.library.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideCacheUtil {
    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    public void clearAllCache(final Context context) {
        final Context app = context.getApplicationContext();
        // Glide wants the memory cache cleared on the main thread and the disk cache off it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(app).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(app).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(app).clearDiskCache();
        }
    }
}
