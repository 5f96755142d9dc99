// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message.config;

import com.telink.ble.mesh.core.message.MeshMessage;

public class ModelSubscriptionSetMessage extends MeshMessage {
    /** 0 adds the group address to the model's subscriptions, 1 deletes it. */
    public int mode;
    public int groupAddress;

    public static ModelSubscriptionSetMessage getSimple(int destinationAddress, int mode, int elementAddress,
                                                        int groupAddress, int modelId, boolean isSig) {
        ModelSubscriptionSetMessage message = new ModelSubscriptionSetMessage();
        message.destinationAddress = destinationAddress;
        message.mode = mode;
        message.groupAddress = groupAddress;
        return message;
    }
}
