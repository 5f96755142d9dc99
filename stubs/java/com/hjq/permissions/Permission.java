// Stand-in for XXPermissions' Permission (com.hjq.permissions), written from the app's callers:
// DevListFragment checks and requests Permission.Group.BLUETOOTH.
package com.hjq.permissions;

public final class Permission {

    private Permission() {
    }

    public static final class Group {

        private Group() {
        }

        /** The runtime Bluetooth permissions (Android 12 and later). */
        public static final String[] BLUETOOTH = {
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_ADVERTISE"
        };
    }
}
