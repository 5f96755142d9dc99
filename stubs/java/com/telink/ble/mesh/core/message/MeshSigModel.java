// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message;

public enum MeshSigModel {
    /** The lamp maker's model (the app's control messages and publication go to it). */
    LS_MODEL_ID(0x1F00);

    public final int modelId;

    MeshSigModel(int modelId) {
        this.modelId = modelId;
    }
}
