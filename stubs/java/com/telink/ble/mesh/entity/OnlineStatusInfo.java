// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.entity;

public class OnlineStatusInfo {
    public int address;
    public byte[] status;
}
