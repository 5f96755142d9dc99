// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.ble;

public class MeshScanRecord {
    private final byte[] bytes;

    private MeshScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public static MeshScanRecord parseFromBytes(byte[] scanRecord) {
        return scanRecord == null ? null : new MeshScanRecord(scanRecord);
    }
}
