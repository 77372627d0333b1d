package com.ZalteZa.Utils;

import android.util.Base64;

public class Base64Utils {
    /**
     * Standard Base64 on one line, as the server decodes it.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
