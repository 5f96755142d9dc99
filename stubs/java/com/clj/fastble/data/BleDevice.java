// Stand-in for FastBle's BleDevice (com.clj.fastble.data), written from the app's callers:
// OtaManager keeps the BleDevice that onConnectSuccess hands it and passes it back to setMtu, notify and write.
package com.clj.fastble.data;

public class BleDevice {

    private final String mMac;

    public BleDevice(String mac) {
        mMac = mac;
    }

    public String getMac() {
        return mMac;
    }
}
