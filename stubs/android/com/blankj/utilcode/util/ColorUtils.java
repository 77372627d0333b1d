/* Stand-in for the utilcode library: colours from the app's resources. */
package com.blankj.utilcode.util;

import android.support.v4.content.ContextCompat;

import com.ZalteZa.ZalteZaApp;

public final class ColorUtils {
    public static int getColor(int id) {
        return ContextCompat.getColor(ZalteZaApp.getInstance(), id);
    }
}
