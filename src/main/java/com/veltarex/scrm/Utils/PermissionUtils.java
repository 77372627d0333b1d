/*
 * Requests the given permissions that are not yet granted, in one call under the caller's request
 * code. The answer comes to the Activity's onRequestPermissionsResult. When nothing is missing, no
 * request is made, so that callback never comes.
 */
package com.veltarex.scrm.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 申请尚未授予的权限，全部已授予时什么也不做。
     */
    public static void showDialogForPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }
}
