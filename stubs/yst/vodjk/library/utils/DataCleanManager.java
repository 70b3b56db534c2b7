// Stand-in for the private yst.vodjk.library DataCleanManager: cache folder sizes and cleaning.
package yst.vodjk.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {
    public static void cleanInternalCache(Context context) {
        deleteFilesIn(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesIn(context.getExternalCacheDir());
        }
    }

    /** Total bytes of the files under file (0 when it does not exist). */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += getFolderSize(child);
        return size;
    }

    /** e.g. 0 -> "0.0k", 1536 -> "1.5k", 3145728 -> "3.0M". */
    public static String getFormatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1024) return scale(kb) + "k";
        double mb = kb / 1024;
        if (mb < 1024) return scale(mb) + "M";
        double gb = mb / 1024;
        if (gb < 1024) return scale(gb) + "G";
        return scale(gb / 1024) + "T";
    }

    private static String scale(double value) {
        return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static void deleteFilesIn(File dir) {
        if (dir == null) return;
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) deleteFilesIn(child);
            child.delete();
        }
    }
}
