/* Stand-in for the HiPermission library: the answers to a permission check. */
package me.weyye.hipermission;

import java.util.List;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);

    void onDeny(List<PermissionItem> deniedList);
}
