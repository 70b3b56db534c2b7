// Stand-in for the private yst.vodjk.library ViewUtil: shows / hides a view with a short fade.
package yst.vodjk.library.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class ViewUtil {
    public static void show(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        fade(view, 0f, 1f);
    }

    public static void hide(Context context, View view) {
        view.setVisibility(View.GONE);
        fade(view, 1f, 0f);
    }

    private static void fade(View view, float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(200);
        view.startAnimation(animation);
    }
}
