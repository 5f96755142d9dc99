// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.foundation.parameter;

import com.telink.ble.mesh.entity.ProvisioningDevice;

public class ProvisioningParameters {
    public final ProvisioningDevice device;

    public ProvisioningParameters(ProvisioningDevice device) {
        this.device = device;
    }
}
