// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Composition data page 0 (Mesh Profile layout: cid pid vid crpl features, then the elements). */
public class CompositionData implements Serializable {
    public int pid;
    public List<Element> elements = new ArrayList<>();

    public static CompositionData from(byte[] data) {
        CompositionData cps = new CompositionData();
        if (data == null || data.length < 10) return cps;
        cps.pid = u16(data, 2);
        int i = 10;
        while (i + 4 <= data.length) {
            Element element = new Element();
            int sigCount = data[i + 2] & 0xFF, vendorCount = data[i + 3] & 0xFF;
            i += 4;
            for (int n = 0; n < sigCount && i + 2 <= data.length; n++, i += 2) {
                element.sigModels.add(u16(data, i));
            }
            for (int n = 0; n < vendorCount && i + 4 <= data.length; n++, i += 4) {
                element.vendorModels.add(u16(data, i) | (u16(data, i + 2) << 16));
            }
            cps.elements.add(element);
        }
        return cps;
    }

    private static int u16(byte[] data, int i) {
        return (data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8);
    }

    public static class Element implements Serializable {
        public List<Integer> sigModels = new ArrayList<>();
        public List<Integer> vendorModels = new ArrayList<>();
    }
}
