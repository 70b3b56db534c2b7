// Stand-in for the private yst.vodjk.library ToastUtils.
package yst.vodjk.library.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, CharSequence msg) {
        if (context != null) Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        if (context != null) showToast(context, context.getString(resId));
    }
}
