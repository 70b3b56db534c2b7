/*
 * Runs Android runtime permission checks for one Activity. requestPermission keeps only the
 * permissions not yet granted, then either reports success at once or asks the system using a
 * fixed request code. The Activity must forward its own onRequestPermissionsResult here. That
 * method matches the request code and reports granted only when every result is granted. Set the
 * listener before requesting, since with a null listener neither path reports anything.
 */
package com.lanlalix.data.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限: 已有权限直接回调 onPermissionGranted, 否则向系统申请, 结果经 onRequestPermissionsResult 回调
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 0x51;

    public interface onPermissionResultListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    private final Activity activity;
    private onPermissionResultListener listener;

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public PermissionUtils setOnPermissionResultListener(onPermissionResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void requestPermission(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** 由 Activity.onRequestPermissionsResult 转入 */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) return;
        // Starts true only for a non-empty result array, so an empty array counts as denied; any
        // single entry that isn't granted flips it to false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (granted) listener.onPermissionGranted();
        else listener.onPermissionDenied();
    }
}
