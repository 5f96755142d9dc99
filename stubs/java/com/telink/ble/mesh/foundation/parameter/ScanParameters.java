// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.foundation.parameter;

public class ScanParameters {
    public long scanTimeout = 10 * 1000;

    public static ScanParameters getDefault(boolean provisioned, boolean singleMode) {
        return new ScanParameters();
    }

    public void setScanTimeout(int timeout) {
        scanTimeout = timeout;
    }
}
