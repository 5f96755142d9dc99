// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.entity;

import java.io.Serializable;

/** Kept in the app's stored node list; the app sets no scheduler. */
public class Scheduler implements Serializable {
}
