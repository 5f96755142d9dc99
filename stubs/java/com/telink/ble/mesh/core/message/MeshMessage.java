// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message;

import com.telink.ble.mesh.core.networking.AccessType;

public class MeshMessage {
    public AccessType accessType = AccessType.APPLICATION;
    public int appKeyIndex;
    public int destinationAddress;
    public int opcode;
    public byte[] params;
    public int responseOpcode = -1;
    public int responseMax;
    public int retryCnt;
    public int ttl;
    public int szmic;
    public int tidPosition = -1;
}
