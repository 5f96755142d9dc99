// Stand-in for FastBle's BleBluetooth (com.clj.fastble.bluetooth), written from the app's callers:
// OtaManager.setMtu reads BleManager.getBleBluetooth(device).bluetoothGatt to set the write type of the OTA
// characteristic. The simulated lamp has no real GATT, so it is null (the app then skips that step).
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothGatt;

public class BleBluetooth {

    public BluetoothGatt getBluetoothGatt() {
        return null;
    }
}
