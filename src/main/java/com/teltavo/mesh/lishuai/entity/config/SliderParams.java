/*
 * Describes one slider's range as a minimum and a maximum plus a map of named fixed values;
 * nothing here checks that the minimum is below the maximum.
 */
package com.teltavo.mesh.lishuai.entity.config;

import java.io.Serializable;
import java.util.HashMap;

public class SliderParams implements Serializable {

    private static final long serialVersionUID = 6143686107184899300L;
    int maximum;
    int minimum;
    HashMap<String, Integer> fixed;

    public int getMaximum() {
        return maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public HashMap<String, Integer> getFixed() {
        return fixed;
    }
}
