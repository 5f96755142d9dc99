// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.foundation;

import android.util.SparseArray;

public class MeshConfiguration {
    public int netKeyIndex;
    public byte[] networkKey;
    public SparseArray<byte[]> appKeyMap = new SparseArray<>();
    /** Node address -> device key: the nodes of this mesh. */
    public SparseArray<byte[]> deviceKeyMap = new SparseArray<>();
    public int ivIndex;
    public int sequenceNumber;
    public int localAddress;
}
