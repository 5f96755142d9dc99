// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.foundation;

/** Receives every event of MeshService, on the main thread. */
public interface EventHandler {
    void onEventHandle(Event<String> event);
}
