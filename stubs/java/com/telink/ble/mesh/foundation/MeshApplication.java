// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.foundation;

import android.app.Application;

import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.NetworkInfoUpdateEvent;
import com.telink.ble.mesh.foundation.event.OnlineStatusEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Application: MeshService hands it every event on the main thread; it calls the hook for
 * the event's kind, then the listeners registered for the event's type.
 */
public abstract class MeshApplication extends Application implements EventHandler {
    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // A new Application gets the service's events (and a fresh set of simulated lamps).
        MeshService.getInstance().init(this, this);
    }

    @Override
    public void onEventHandle(Event<String> event) {
        if (event instanceof NetworkInfoUpdateEvent) {
            onNetworkInfoUpdate((NetworkInfoUpdateEvent) event);
        } else if (event instanceof StatusNotificationEvent) {
            onStatusNotificationEvent((StatusNotificationEvent) event);
        } else if (event instanceof OnlineStatusEvent) {
            onOnlineStatusEvent((OnlineStatusEvent) event);
        } else if (event instanceof MeshEvent) {
            onMeshEvent((MeshEvent) event);
        }
        dispatchEvent(event);
    }

    protected abstract void onNetworkInfoUpdate(NetworkInfoUpdateEvent networkInfoUpdateEvent);

    protected abstract void onStatusNotificationEvent(StatusNotificationEvent statusNotificationEvent);

    protected abstract void onOnlineStatusEvent(OnlineStatusEvent onlineStatusEvent);

    protected abstract void onMeshEvent(MeshEvent meshEvent);

    public synchronized void addEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeEventListeners() {
        listeners.clear();
    }

    public void dispatchEvent(Event<String> event) {
        List<EventListener<String>> list;
        synchronized (this) {
            List<EventListener<String>> registered = listeners.get(event.getType());
            if (registered == null) return;
            list = new ArrayList<>(registered);
        }
        for (EventListener<String> listener : list) {
            listener.performed(event);
        }
    }
}
