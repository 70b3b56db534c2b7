/*
 * Downloads an update package from one URL with OkHttp and hands it to the system installer.
 * startDownload shows a horizontal progress dialog, then streams the response into update.apk on
 * OkHttp's background thread, posting progress to the main thread. finish runs once per download
 * on the main thread: it dismisses the dialog, then shows a failure toast or calls install.
 * Cancelling the dialog cancels the call, which ends in onFailure; with forced update the dialog
 * cannot be cancelled.
 */
package com.lanlalix.data.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lanlalix.data.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 新版本安装包下载: 进度框显示下载进度, 完成后打开安装界面. 强制更新时进度框不能取消.
 */
public class UpdateApkManager {
    private final Context context;
    private final String url;
    /**
     * Read only when startDownload builds the dialog, so set it before that call.
     */
    private boolean forceUpdate;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateApkManager(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public UpdateApkManager setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public void startDownload() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.update_downloading));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(!forceUpdate);
        dialog.setCanceledOnTouchOutside(false);
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal storage when external files storage is unavailable. The file name
        // is always the same, so each download overwrites the last one.
        final File apk = new File(dir != null ? dir : context.getFilesDir(), "update.apk");
        final Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                call.cancel();
            }
        });
        dialog.show();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(dialog, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Stays false for a non-success status, a missing body or an I/O error while
                // copying; finish then gets null and reports failure.
                boolean done = false;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        long total = response.body().contentLength();
                        InputStream in = response.body().byteStream();
                        OutputStream out = new FileOutputStream(apk);
                        byte[] buffer = new byte[8192];
                        long read = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            // contentLength is -1 when the server sends no length, and then the
                            // bar stays where it is. Example: total 5242880 bytes and 1310720 read
                            // gives 1310720 × 100 / 5242880 = 25.
                            if (total > 0) {
                                final int progress = (int) (read * 100 / total);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.setProgress(progress);
                                    }
                                });
                            }
                        }
                        out.close();
                        done = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                finish(dialog, done ? apk : null);
            }
        });
    }

    private void finish(final ProgressDialog dialog, final File apk) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (apk == null) {
                    Toast.makeText(context, R.string.update_failed, Toast.LENGTH_SHORT).show();
                } else {
                    install(apk);
                }
            }
        });
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
