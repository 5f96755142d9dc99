// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.entity;

import android.bluetooth.BluetoothDevice;

public class ProvisioningDevice {
    public final BluetoothDevice bluetoothDevice;
    public final byte[] deviceUUID;
    public final int unicastAddress;
    public int oobInfo;
    public byte[] authValue;
    public boolean isAutoUseNoOOB;
    /** Filled when provisioning succeeds. */
    public byte[] deviceKey;
    public final DeviceCapability deviceCapability = new DeviceCapability();

    public ProvisioningDevice(BluetoothDevice bluetoothDevice, byte[] deviceUUID, int unicastAddress) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceUUID = deviceUUID;
        this.unicastAddress = unicastAddress;
    }

    public static class DeviceCapability {
        public int eleNum;
    }
}
