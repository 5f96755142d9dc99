// Stand-in for FastBle's BleNotifyCallback (com.clj.fastble.callback), written from the app's callers:
// OtaManager.notifyDevice overrides these; BleManager.notify answers, then the lamp's notifications arrive
// through onCharacteristicChanged.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
