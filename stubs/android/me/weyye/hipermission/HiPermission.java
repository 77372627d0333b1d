/* Stand-in for the HiPermission library: checks permissions and asks the system for the missing ones. */
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private static final int REQUEST_CODE = 0x1000;

    private final Context context;
    private List<PermissionItem> items = new ArrayList<PermissionItem>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    /** This stand-in shows no dialog of its own, only the system's request. */
    public HiPermission isShowPermissionDialog(boolean show) {
        return this;
    }

    /** The missing permissions are asked for once per check. */
    public HiPermission isReRequestPermission(boolean reRequest) {
        return this;
    }

    /**
     * All granted: onFinish(). Otherwise the missing ones are requested from the system and checked
     * again at once, as the activity does not hand its request result on: onFinish() when they are
     * granted now, else onDeny(the still denied ones).
     */
    public void checkMutiPermission(PermissionCallback callback) {
        List<PermissionItem> missing = denied(items);
        if (missing.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (context instanceof Activity) {
            String[] permissions = new String[missing.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = missing.get(i).Permission;
            }
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
        }
        List<PermissionItem> denied = denied(missing);
        if (denied.isEmpty()) {
            callback.onFinish();
        } else {
            callback.onDeny(denied);
        }
    }

    private List<PermissionItem> denied(List<PermissionItem> list) {
        List<PermissionItem> denied = new ArrayList<PermissionItem>();
        for (PermissionItem item : list) {
            if (ContextCompat.checkSelfPermission(context, item.Permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(item);
            }
        }
        return denied;
    }
}
