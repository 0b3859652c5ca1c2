/*
 * Stand-in for the HiPermission library (me.weyye.hipermission), which no registry here serves.
 * Written from the app's calls alone: the callback of HiPermission.checkMutiPermission.
 */
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
