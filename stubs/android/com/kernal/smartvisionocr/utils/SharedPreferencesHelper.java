/* Stand-in for the Kernal OCR SDK: ints kept in its shared preferences. */
package com.kernal.smartvisionocr.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("smartvisionocr", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
