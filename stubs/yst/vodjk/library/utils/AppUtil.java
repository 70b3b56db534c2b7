// Stand-in for the private yst.vodjk.library AppUtil: the app's own package facts.
package yst.vodjk.library.utils;

import android.content.Context;

public class AppUtil {
    /** versionName of the installed app, "" when it has none. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
