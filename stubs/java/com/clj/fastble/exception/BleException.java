// Stand-in for FastBle's BleException (com.clj.fastble.exception), written from the app's callers:
// OtaManager logs exception.description from the failure callbacks.
package com.clj.fastble.exception;

public class BleException {

    private final String mDescription;

    public BleException(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "BleException{" + mDescription + "}";
    }
}
