/*
 * Each call returns a new PaySDK with no listener set.
 */
package com.veltarex.scrm.paysdk;

import android.app.Activity;

public class PaySDKFactory {

    public static PaySDK getInstance(Activity activity) {
        return new PaySDK();
    }
}
