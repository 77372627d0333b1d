/* Stand-in for the RxTool library: ints in the app's shared preferences. */
package com.vondear.rxtool;

import android.content.Context;
import android.content.SharedPreferences;

public class RxSPTool {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("rxtool", Context.MODE_PRIVATE);
    }

    /** -1 when the key was never stored. */
    public static int getInt(Context context, String key) {
        return preferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
