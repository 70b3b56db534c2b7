/*
 * Manages the app's image and html cache folders through one lazily created shared instance. It
 * downloads images into the image folder under the MD5 of their address, reads them back by file
 * name, and empties both folders on request. The folders live under the external app files
 * directory, or the internal one when that is unavailable, and are created on each lookup.
 */
package com.lanlalix.data.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanlalix.data.base.RYApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import yst.vodjk.library.utils.MD5;

/**
 * 缓存文件: 图片(image)与网页(html)缓存目录, 下载的图片以地址的 MD5 为文件名保存
 */
public class FileUtlis {
    private static FileUtlis instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized FileUtlis getInstance() {
        if (instance == null) instance = new FileUtlis();
        return instance;
    }

    private static File cacheDir(Context context, String name) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, hence the internal
        // fallback.
        File dir = new File(base != null ? base : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public String getImageCachePath() {
        return cacheDir(RYApplication.getInstance(), "image").getPath();
    }

    public String getHtmlCachePath() {
        return cacheDir(RYApplication.getInstance(), "html").getPath();
    }

    /** 按文件名读取缓存的图片, 没有时返回 null */
    public Bitmap getBitmap(String name) {
        File file = new File(getImageCachePath(), name);
        // A missing file gives null, and so does a file that BitmapFactory cannot decode.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** 下载图片存入图片缓存(文件名为地址的 MD5), 在调用线程中执行 */
    public void downloadPic(Context context, String url) {
        File dir = cacheDir(context, "image");
        File tmp = new File(dir, MD5.encode(url) + ".tmp");
        try {
            // execute() blocks, so this must run off the Android main thread.
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A failed response returns before any file is created; the finally block still
                // closes the response.
                if (!response.isSuccessful() || response.body() == null) return;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                out.close();
            } finally {
                response.close();
            }
            // 下载完整后才以正式文件名出现
            tmp.renameTo(new File(dir, MD5.encode(url)));
        } catch (IOException e) {
            // Removes the partial temp file.
            tmp.delete();
            e.printStackTrace();
        }
    }

    /** 清空图片与网页缓存 */
    public void deleteCacheFiles() {
        for (String path : new String[]{getImageCachePath(), getHtmlCachePath()}) {
            File[] files = new File(path).listFiles();
            if (files == null) continue;
            // Only direct children are deleted; a non-empty subfolder stays.
            for (File f : files) f.delete();
        }
    }
}
