// Stand-in for BGAQRCode's BGAQRCodeUtil (cn.bingoogolapple.qrcode.core), written from the app's callers:
// ScanQRCodeActivity calls BGAQRCodeUtil.setDebug(false) before starting the scanner; with debug on the
// scanner logs what it decodes.
package cn.bingoogolapple.qrcode.core;

import android.util.Log;

public final class BGAQRCodeUtil {

    private static boolean sDebug;

    private BGAQRCodeUtil() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    static void d(String msg) {
        if (sDebug) {
            Log.d("BGAQRCode", msg);
        }
    }
}
