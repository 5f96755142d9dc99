// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.entity;

public class ModelPublication {
    public int elementAddress;
    public int publishAddress;
    public int appKeyIndex;
    public int period;
    public int modelId;
    public boolean sig;

    public static ModelPublication createDefault(int elementAddress, int publishAddress, int appKeyIndex,
                                                 int period, int modelId, boolean sig) {
        ModelPublication publication = new ModelPublication();
        publication.elementAddress = elementAddress;
        publication.publishAddress = publishAddress;
        publication.appKeyIndex = appKeyIndex;
        publication.period = period;
        publication.modelId = modelId;
        publication.sig = sig;
        return publication;
    }
}
