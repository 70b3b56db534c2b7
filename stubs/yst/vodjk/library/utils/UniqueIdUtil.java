// Stand-in for the private yst.vodjk.library UniqueIdUtil: a device id kept across launches.
package yst.vodjk.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class UniqueIdUtil {
    private static final UniqueIdUtil instance = new UniqueIdUtil();

    public static UniqueIdUtil getInstence() {
        return instance;
    }

    /** ANDROID_ID, or a random UUID made once and stored when the device gives none. */
    public String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) return id;
        SharedPreferences prefs = context.getSharedPreferences("unique_id", Context.MODE_PRIVATE);
        id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
