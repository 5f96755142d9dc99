// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.entity.ModelPublication;

public class ModelPublicationSetMessage extends MeshMessage {
    public final ModelPublication modelPublication;

    public ModelPublicationSetMessage(int destinationAddress, ModelPublication modelPublication) {
        this.destinationAddress = destinationAddress;
        this.modelPublication = modelPublication;
    }
}
