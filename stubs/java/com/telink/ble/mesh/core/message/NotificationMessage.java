// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message;

public class NotificationMessage {
    public final int src;
    public final StatusMessage statusMessage;

    public NotificationMessage(int src, StatusMessage statusMessage) {
        this.src = src;
        this.statusMessage = statusMessage;
    }
}
