// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core;

import java.nio.ByteOrder;
import java.security.SecureRandom;

public final class MeshUtils {
    /** 16-bit UUID of the mesh provisioning service, as advertised by unprovisioned lamps. */
    private static final int PROVISION_SERVICE_UUID = 0x1827;

    public static byte[] generateRandom(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public static int bytes2Integer(byte[] data, int offset, int size, ByteOrder order) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            int b = data[offset + i] & 0xFF;
            value |= order == ByteOrder.LITTLE_ENDIAN ? b << (8 * i) : b << (8 * (size - 1 - i));
        }
        return value;
    }

    /**
     * The service data (after the 16-bit service UUID) of the provisioning service in an
     * advertising record, or null. The flag is accepted as the app passes it; it changes nothing here.
     */
    public static byte[] getMeshServiceData(byte[] scanRecord, boolean provisioning) {
        if (scanRecord == null) return null;
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length) break;
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0x16 && len >= 3
                    && bytes2Integer(scanRecord, i + 2, 2, ByteOrder.LITTLE_ENDIAN) == PROVISION_SERVICE_UUID) {
                return java.util.Arrays.copyOfRange(scanRecord, i + 4, i + 1 + len);
            }
            i += 1 + len;
        }
        return null;
    }
}
