// Part of the FastBle stand-in (no class of the real library): the far end of BleManager's link, a lamp's
// OTA side as util/OtaManager parses it. Frames are 5E op ... EE; 16/32-bit fields as noted.
//   app -> lamp  5E 01 EE                                   read version
//                5E 02 cidHi cidLo size(4, LSB first) crc32(4, LSB first) EE   start
//                5E 03 serHi serLo data(1..128) EE          one page
//                5E 04 EE                                   all pages sent
//   lamp -> app  5E 81 cidHi cidLo verHi verLo EE           version
//                5E 83 serHi serLo EE                       send page ser (ser = page count: all pages are in)
//                5E 84 st EE                                result: 00 ok, 01 CRC, 02 size, FF not started
// The lamp at a MAC is that MAC's entry in the mesh stand-in's lamps file (system property mesh.lamps, default
// stubs/lamps.json): its cid and its firmware "version" (default 1); a MAC in no entry is no lamp.
// fastble.lamp.corrupt=true makes its flash store the first byte wrong (the CRC check then fails). The lamp
// keeps no image after a session.
package com.clj.fastble;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

final class OtaLamp {

    private final int mCid;
    private final int mVersion;
    private final boolean mCorrupt = Boolean.getBoolean("fastble.lamp.corrupt");
    private final ByteArrayOutputStream mImage = new ByteArrayOutputStream();
    private boolean mStarted;
    private long mSize;
    private long mCrc;
    private int mPages;
    private int mNextSerial;

    private OtaLamp(int cid, int version) {
        mCid = cid;
        mVersion = version;
    }

    /** The lamp of this MAC in the lamps file, or null when no entry has it. */
    static OtaLamp at(String mac) {
        try {
            String path = System.getProperty("mesh.lamps", "stubs/lamps.json");
            JSONArray lamps = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < lamps.length(); i++) {
                JSONObject o = lamps.getJSONObject(i);
                if (o.getString("mac").equalsIgnoreCase(mac)) {
                    return new OtaLamp(Integer.parseInt(o.getString("cid"), 16), o.optInt("version", 1));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** The notifications the lamp sends back for one written frame. */
    List<byte[]> receive(byte[] f) {
        if (f.length < 3 || f[0] != 0x5E || f[f.length - 1] != (byte) 0xEE) {
            return Collections.emptyList();
        }
        switch (f[1]) {
            case 0x01:
                return answer(0x81, mCid >> 8, mCid, mVersion >> 8, mVersion);
            case 0x02:
                if (f.length != 13) {
                    return Collections.emptyList();
                }
                mSize = le32(f, 4);
                mCrc = le32(f, 8);
                mPages = (int) ((mSize + 127) / 128);
                mImage.reset();
                mNextSerial = 0;
                mStarted = true;
                return answer(0x83, 0, 0);
            case 0x03:
                if (!mStarted || f.length < 5) {
                    return Collections.emptyList();
                }
                int serial = (f[2] & 0xff) << 8 | (f[3] & 0xff);
                if (serial == mNextSerial && mNextSerial < mPages) {
                    mImage.write(f, 4, f.length - 5);
                    mNextSerial++;
                }
                return answer(0x83, mNextSerial >> 8, mNextSerial);
            case 0x04:
                if (!mStarted) {
                    return answer(0x84, 0xFF);
                }
                mStarted = false;
                byte[] image = mImage.toByteArray();
                if (mCorrupt && image.length > 0) image[0] ^= 1;
                if (image.length != mSize) {
                    return answer(0x84, 0x02);
                }
                CRC32 crc = new CRC32();
                crc.update(image, 0, image.length);
                return answer(0x84, crc.getValue() == mCrc ? 0x00 : 0x01);
            default:
                return Collections.emptyList();
        }
    }

    private static long le32(byte[] b, int at) {
        return (b[at] & 0xffL) | (b[at + 1] & 0xffL) << 8 | (b[at + 2] & 0xffL) << 16 | (b[at + 3] & 0xffL) << 24;
    }

    private static List<byte[]> answer(int... values) {
        byte[] frame = new byte[values.length + 2];
        frame[0] = 0x5E;
        for (int i = 0; i < values.length; i++) {
            frame[i + 1] = (byte) values[i];
        }
        frame[frame.length - 1] = (byte) 0xEE;
        return Collections.singletonList(frame);
    }
}
