// Stand-in for the private yst.vodjk.library MD5: hex MD5 of a string.
package yst.vodjk.library.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
