// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message.config;

public enum ConfigStatus {
    SUCCESS(0);

    public final int code;

    ConfigStatus(int code) {
        this.code = code;
    }
}
