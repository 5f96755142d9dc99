// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.StatusMessage;

public class ModelPublicationStatusMessage extends StatusMessage {
    public final int status;

    public ModelPublicationStatusMessage(int status) {
        this.status = status;
    }
}
