/* Stand-in for the RxTool library: its start-up call. */
package com.vondear.rxtool;

import android.content.Context;

public class RxTool {
    /** The tools here take their context per call, so there is nothing to keep. */
    public static void init(Context context) {
    }
}
