// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.foundation.parameter;

import com.telink.ble.mesh.entity.BindingDevice;

public class BindingParameters {
    public final BindingDevice device;

    public BindingParameters(BindingDevice device) {
        this.device = device;
    }
}
