/*
 * Opens the system app-details screen for the Activity's own package, through a package: Uri. The
 * user can change permissions there.
 */
package com.veltarex.scrm.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionPageUtils {
    private Activity mActivity;

    public PermissionPageUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * 打开本应用的设置页（权限管理）。
     */
    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivity(intent);
    }
}
