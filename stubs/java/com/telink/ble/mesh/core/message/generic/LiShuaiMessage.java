// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message.generic;

import com.telink.ble.mesh.core.message.StatusMessage;

/** A lamp's answer to a control frame: 5A, the 8-byte payload, one trailer byte. */
public class LiShuaiMessage extends StatusMessage {
    private final byte[] params;

    public LiShuaiMessage(byte[] params) {
        this.params = params;
    }

    public byte[] getParams() {
        return params;
    }
}
