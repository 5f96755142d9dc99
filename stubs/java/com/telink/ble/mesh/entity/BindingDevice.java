// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.entity;

import com.telink.ble.mesh.core.access.BindingBearer;

public class BindingDevice {
    public final int meshAddress;
    public final byte[] deviceUUID;
    public final int appKeyIndex;
    public boolean isDefaultBound;
    public BindingBearer bearer;
    /** Filled when binding succeeds. */
    public CompositionData compositionData;

    public BindingDevice(int meshAddress, byte[] deviceUUID, int appKeyIndex) {
        this.meshAddress = meshAddress;
        this.deviceUUID = deviceUUID;
        this.appKeyIndex = appKeyIndex;
    }
}
