/* Stand-in for the RxTool library: the status bar height. */
package com.vondear.rxtool;

import android.content.Context;

public class RxBarTool {
    /** In pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
