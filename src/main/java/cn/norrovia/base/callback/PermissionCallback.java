/*
 * Reports the outcome of a permission request as granted or denied.
 */
package cn.norrovia.base.callback;

public interface PermissionCallback {
    void onGranted();
    void onDenied();
}
