// Part of the stand-in for the vendor mesh SDK (MeshService): one simulated lamp, read from stubs/lamps.json.
package com.telink.ble.mesh.foundation;

import android.util.Log;

import com.telink.ble.mesh.core.message.MeshSigModel;
import com.telink.ble.mesh.entity.CompositionData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A lamp: what it advertises while unprovisioned, its place in a mesh, and its light state, which the
 * app's 8-byte frames change and query (byte 0 the code, 16-bit values big-endian).
 */
final class SimulatedLamp {
    private static final int VID = 0x0917;
    private static final int ELECTRIC = 100;

    final String mac;
    final int rssi;
    /** Its element count (addresses from its own on), "elements" in the file, default 1. */
    final int elements;
    final byte[] uuid = new byte[16];
    private final int cid;
    private final int pid;

    // place in a mesh; address 0 = unprovisioned
    int address;
    byte[] netKey;
    final Set<Integer> groups = new HashSet<>();

    // light state
    private boolean on;
    private int lightness;
    private byte[] mode;
    private byte[] dmx;
    private byte[] fan;
    private boolean fxPlayer;
    private boolean pixelPlayer;
    private final Map<Integer, Object[]> scenes = new HashMap<>();
    /** The frames the lamp took, in order. */
    final List<byte[]> taken = new ArrayList<>();

    private SimulatedLamp(String mac, int cid, int pid, int rssi, int elements) {
        this.mac = mac;
        this.elements = elements;
        this.cid = cid;
        this.pid = pid;
        this.rssi = rssi;
        // UUID: vid LE, cid LE, pid LE (3 bytes), the mac, zeros
        byte[] head = {(byte) VID, (byte) (VID >> 8), (byte) cid, (byte) (cid >> 8), (byte) pid, (byte) (pid >> 8), (byte) (pid >> 16)};
        System.arraycopy(head, 0, uuid, 0, head.length);
        String[] parts = mac.split(":");
        for (int i = 0; i < parts.length && i < 6; i++) uuid[7 + i] = (byte) Integer.parseInt(parts[i], 16);
        reset();
    }

    /** Lamps of the file named by system property mesh.lamps (default stubs/lamps.json, from the working directory). */
    static List<SimulatedLamp> load() {
        List<SimulatedLamp> lamps = new ArrayList<>();
        String path = System.getProperty("mesh.lamps", "stubs/lamps.json");
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                lamps.add(new SimulatedLamp(o.getString("mac").toUpperCase(Locale.ROOT),
                        Integer.parseInt(o.getString("cid"), 16), Integer.parseInt(o.getString("pid"), 16),
                        o.optInt("rssi", -60), o.optInt("elements", 1)));
            }
        } catch (Exception e) {
            Log.w("MeshService", "no simulated lamps from " + path + ": " + e);
        }
        return lamps;
    }

    /** Factory state: unprovisioned, on, lightness 100, white 5600 K. */
    void reset() {
        address = 0;
        netKey = null;
        groups.clear();
        scenes.clear();
        on = true;
        lightness = 100;
        mode = frame(0x10, 0, 100, 56, 100, 0);
        dmx = frame(0x15, 0, 1);
        fan = frame(0x16);
        fxPlayer = false;
        pixelPlayer = false;
    }

    /** Advertising record: flags, the provisioning service UUID 0x1827, its service data (UUID + 2 OOB bytes). */
    byte[] scanRecord() {
        byte[] record = new byte[29];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, 0x27, 0x18, 21, 0x16, 0x27, 0x18};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(uuid, 0, record, head.length, 16);
        return record;
    }

    /** One element holding the configuration server and the LS model. */
    CompositionData compositionData() {
        int model = MeshSigModel.LS_MODEL_ID.modelId;
        byte[] data = {(byte) cid, (byte) (cid >> 8), (byte) pid, (byte) (pid >> 8), 1, 0, 10, 0, 0, 0,
                0, 0, 2, 0, 0, 0, (byte) model, (byte) (model >> 8)};
        return CompositionData.from(data);
    }

    /** Applies one control frame; gives the 8-byte answer when one is due, else null. */
    byte[] apply(byte[] params) {
        if (params == null || params.length == 0) return null;
        byte[] f = Arrays.copyOf(params, 8);
        taken.add(f);
        int code = f[0] & 0xFF;
        switch (code) {
            case 0x00: // state query
                return frame(0x83, on ? 0 : 1, ELECTRIC, lightness >> 8, lightness);
            case 0x01: // mode query
                return mode.clone();
            case 0x02:
                return dmx.clone();
            case 0x03:
                return fan.clone();
            case 0x15:
                dmx = f;
                return null;
            case 0x16:
                fan = f;
                return null;
            case 0x80: // effect player
                if (isPixel(mode[0] & 0xFF)) pixelPlayer = f[1] == 1;
                else fxPlayer = f[1] == 1;
                return status();
            case 0x81: // identify: the lamp blinks
                return null;
            case 0x82:
                lightness = u16(f, 1);
                return null;
            case 0x84: // 1 save / 0 delete scene f[2]
                if (f[1] == 1) scenes.put(f[2] & 0xFF, new Object[]{on, lightness, mode.clone(), fxPlayer, pixelPlayer});
                else scenes.remove(f[2] & 0xFF);
                return null;
            case 0x85: // recall scene f[2]
                Object[] s = scenes.get(f[2] & 0xFF);
                if (s == null) return null;
                on = (Boolean) s[0];
                lightness = (Integer) s[1];
                mode = ((byte[]) s[2]).clone();
                fxPlayer = (Boolean) s[3];
                pixelPlayer = (Boolean) s[4];
                return status();
            case 0x87: // 0 on, 1 off
                on = f[1] == 0;
                return status();
            default:
                if (code == 0x10 || code == 0x11 || code == 0x12 || code == 0x14 || (code >= 0x30 && code <= 0x55) || isPixel(code)) {
                    mode = f;
                    if (code == 0x10 || code == 0x14) lightness = u16(f, 1);
                    if (code == 0x12) lightness = f[6] & 0xFF;
                }
                return null;
        }
    }

    private byte[] status() {
        return frame(0x88, on ? 0 : 1, fxPlayer ? 1 : 0, pixelPlayer ? 1 : 0);
    }

    private static boolean isPixel(int code) {
        return (code >= 0x56 && code <= 0x7F) || (code >= 0x90 && code <= 0x96);
    }

    private static int u16(byte[] f, int i) {
        return ((f[i] & 0xFF) << 8) | (f[i + 1] & 0xFF);
    }

    private static byte[] frame(int... values) {
        byte[] f = new byte[8];
        for (int i = 0; i < values.length; i++) f[i] = (byte) values[i];
        return f;
    }
}
