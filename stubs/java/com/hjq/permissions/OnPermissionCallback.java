// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), written from the app's callers:
// MeshUtil.checkPermission overrides onGranted(permissions, all); DevListFragment and ScanQRCodeActivity pass a
// lambda { permissions, all -> }, so onGranted is the single abstract method and onDenied has a default.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The requested permissions that are granted; all is true when every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** The requested permissions that are not granted. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
