/*
 * Permission helpers for the scan screens. openScan checks every entry of
 * SmartvisionCameraActivity.PERMISSION and requests only the ones not granted. When all are
 * granted, it starts the screen the request code selects. showPermissionManagerDialog lists denied
 * permissions by readable name and can jump to the app's settings through PermissionPageUtils.
 */
package com.veltarex.scrm.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.kernal.smartvision.activity.SmartvisionCameraActivity;
import com.veltarex.scrm.Activity.QRScanActivity;
import com.veltarex.scrm.Activity.ScanActivity;
import com.veltarex.scrm.Activity.ScanCpaiActivity;
import com.veltarex.scrm.Activity.ScanLoginActivity;
import com.veltarex.scrm.Activity.ScanVinActivity;
import com.veltarex.scrm.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * 打开扫描页：1001 车牌/VIN，1002 VIN，1003 车牌，1004 扫码登录，1005 二维码。
     * 缺少扫描页要的相机和存储权限时先申请权限，本次不打开（VIN 扫描页没有这些权限时不建界面）。
     * b1、b2 调用方都传 false，未使用。
     */
    public static void openScan(Activity activity, int requestCode, boolean b1, boolean b2) {
        List<String> missing = new ArrayList<String>();
        for (String permission : SmartvisionCameraActivity.PERMISSION) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The request code doubles as the permission request id, so the caller's
            // onRequestPermissionsResult gets the same number that selects the scan screen.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
            return;
        }
        Class<?> cls;
        switch (requestCode) {
            case 1001:
                cls = ScanActivity.class;
                break;
            case 1002:
                cls = ScanVinActivity.class;
                break;
            case 1003:
                cls = ScanCpaiActivity.class;
                break;
            case 1004:
                cls = ScanLoginActivity.class;
                break;
            case 1005:
                cls = QRScanActivity.class;
                break;
            // An unknown code returns without starting anything. Because the permission check runs
            // first, such a code can still trigger a permission request.
            default:
                return;
        }
        // The scan result arrives in the caller's onActivityResult under the same requestCode.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * 提示哪些权限被拒绝，并可跳到本应用的设置页。
     */
    public static void showPermissionManagerDialog(final Activity activity, List<String> deniedPermissions) {
        List<String> names = new ArrayList<>();
        for (String permission : deniedPermissions) {
            String name = permissionName(permission);
            // Both storage permissions map to one name, so a denied write and read storage pair is
            // listed only once.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("以下权限未开启：" + TextUtils.join("、", names)
                        + "\n请在 设置-应用管理-" + activity.getString(R.string.app_name) + "-权限管理 中开启")
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PermissionPageUtils(activity).jumpPermissionPage();
                    }
                })
                .show();
    }

    // 权限名转成中文，已是名称的原样返回
    private static String permissionName(String permission) {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return "读写存储";
        }
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return "电话";
        }
        return permission;
    }
}
