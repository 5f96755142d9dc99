// Stand-in for FastBle's BleMtuChangedCallback (com.clj.fastble.callback), written from the app's callers:
// OtaManager.setMtu overrides both methods; BleManager.setMtu answers through them.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
