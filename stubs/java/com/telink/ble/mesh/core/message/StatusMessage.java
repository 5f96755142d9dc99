// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.core.message;

/** What a node answers; carried by a NotificationMessage. */
public abstract class StatusMessage {
}
