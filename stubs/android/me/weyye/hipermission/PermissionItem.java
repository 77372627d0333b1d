/* Stand-in for the HiPermission library: a permission with the name and icon shown for it. */
package me.weyye.hipermission;

public class PermissionItem {
    public String Permission;
    public String PermissionName;
    public int PermissionIconRes;

    public PermissionItem(String permission, String name, int icon) {
        Permission = permission;
        PermissionName = name;
        PermissionIconRes = icon;
    }
}
