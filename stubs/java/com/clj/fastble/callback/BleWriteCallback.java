// Stand-in for FastBle's BleWriteCallback (com.clj.fastble.callback), written from the app's callers:
// OtaManager subclasses it for every write and calls both methods on its own callbacks.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
