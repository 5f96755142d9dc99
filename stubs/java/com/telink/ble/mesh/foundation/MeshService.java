// Stand-in for the vendor mesh SDK class of the same name, written from the app's callers (no radio).
package com.telink.ble.mesh.foundation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.StatusMessage;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelPublicationSetMessage;
import com.telink.ble.mesh.core.message.config.ModelPublicationStatusMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetStatusMessage;
import com.telink.ble.mesh.core.message.generic.LiShuaiMessage;
import com.telink.ble.mesh.entity.AdvertisingDevice;
import com.telink.ble.mesh.entity.BindingDevice;
import com.telink.ble.mesh.entity.ProvisioningDevice;
import com.telink.ble.mesh.foundation.event.BindingEvent;
import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.NetworkInfoUpdateEvent;
import com.telink.ble.mesh.foundation.event.ProvisioningEvent;
import com.telink.ble.mesh.foundation.event.ScanEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.telink.ble.mesh.foundation.parameter.BindingParameters;
import com.telink.ble.mesh.foundation.parameter.ProvisioningParameters;
import com.telink.ble.mesh.foundation.parameter.ScanParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The mesh as the app sees it, with simulated lamps instead of a radio. Every event reaches the
 * EventHandler given to init, posted to the main looper. A lamp belongs to the mesh when it was
 * provisioned with the configured network key and its address is in deviceKeyMap. Messages go out
 * only while a lamp of the mesh is the connected proxy.
 */
public class MeshService {
    private static final MeshService INSTANCE = new MeshService();
    private static final int ALL_NODES = 0xFFFF;
    private static final int GROUP_START = 0xC000;
    /** A NetworkInfoUpdateEvent follows every this many sequence numbers. */
    private static final int SEQUENCE_REPORT_STEP = 16;

    private final List<SimulatedLamp> lamps = new ArrayList<>();
    private final Object scanToken = new Object();
    private EventHandler eventHandler;
    private Handler handler;
    private MeshConfiguration configuration = new MeshConfiguration();
    private SimulatedLamp proxy;

    public static MeshService getInstance() {
        return INSTANCE;
    }

    /** Keeps the handler and starts a fresh simulated world: the lamps of lamps.json, unprovisioned. */
    public synchronized void init(Context context, EventHandler eventHandler) {
        this.eventHandler = eventHandler;
        handler = new Handler(Looper.getMainLooper());
        lamps.clear();
        lamps.addAll(SimulatedLamp.load());
        configuration = new MeshConfiguration();
        proxy = null;
    }

    public void checkBluetoothState() {
    }

    public void resetDELState(boolean enable) {
    }

    public synchronized void setupMeshNetwork(MeshConfiguration configuration) {
        this.configuration = configuration;
        if (proxy != null && !inMesh(proxy)) proxy = null;
    }

    public synchronized boolean getOnlineStatus() {
        return proxy != null;
    }

    public synchronized int getDirectConnectedNodeAddress() {
        return proxy == null ? 0 : proxy.address;
    }

    public synchronized String getCurDeviceMac() {
        return proxy == null ? null : proxy.mac;
    }

    public synchronized boolean startScan(ScanParameters parameters) {
        stopScan();
        for (SimulatedLamp lamp : lamps) {
            if (lamp.address != 0) continue;
            AdvertisingDevice device = new AdvertisingDevice(bluetoothDevice(lamp.mac), lamp.rssi, lamp.scanRecord());
            post(new ScanEvent(this, ScanEvent.EVENT_TYPE_DEVICE_FOUND, device), scanToken, 0);
        }
        post(new ScanEvent(this, ScanEvent.EVENT_TYPE_SCAN_TIMEOUT, null), scanToken, parameters.scanTimeout);
        return true;
    }

    public synchronized void stopScan() {
        if (handler != null) handler.removeCallbacksAndMessages(scanToken);
    }

    /** Provisions the unprovisioned lamp with that UUID into the configured network; it becomes the proxy. */
    public synchronized boolean startProvisioning(ProvisioningParameters parameters) {
        stopScan();
        ProvisioningDevice device = parameters.device;
        SimulatedLamp lamp = null;
        for (SimulatedLamp l : lamps) {
            if (l.address == 0 && Arrays.equals(l.uuid, device.deviceUUID)) lamp = l;
        }
        if (lamp == null) {
            post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_FAIL, device));
            return true;
        }
        lamp.address = device.unicastAddress;
        lamp.netKey = configuration.networkKey;
        // The device key here is 16 random bytes made without any key exchange, whereas Bluetooth
        // Mesh provisioning derives it from the ECDH shared secret and the provisioning salt on
        // both the provisioner and the node.
        device.deviceKey = MeshUtils.generateRandom(16);
        device.deviceCapability.eleNum = lamp.elements;
        configuration.deviceKeyMap.put(lamp.address, device.deviceKey);
        proxy = lamp;
        post(new ProvisioningEvent(this, ProvisioningEvent.EVENT_TYPE_PROVISION_SUCCESS, device));
        return true;
    }

    /** Binds the app key; the lamp's composition data comes back with BIND_SUCCESS. */
    public synchronized void startBinding(BindingParameters parameters) {
        BindingDevice device = parameters.device;
        SimulatedLamp lamp = node(device.meshAddress);
        if (lamp == null) {
            post(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_FAIL, device));
            return;
        }
        device.compositionData = lamp.compositionData();
        post(new BindingEvent(this, BindingEvent.EVENT_TYPE_BIND_SUCCESS, device));
    }

    /** Connects through the first lamp of the mesh (the current proxy if it is one); nothing when none. */
    public synchronized void autoConnect(AutoConnectParameters parameters) {
        stopScan();
        if (proxy == null) {
            for (SimulatedLamp lamp : lamps) {
                if (inMesh(lamp)) {
                    proxy = lamp;
                    break;
                }
            }
        }
        if (proxy != null) post(new MeshEvent(this, MeshEvent.EVENT_TYPE_AUTO_CONNECT_LOGIN, "login"));
    }

    public synchronized void idle(boolean disconnect) {
        stopScan();
        if (disconnect) disconnect();
    }

    public synchronized void removeDevice(int meshAddress) {
        configuration.deviceKeyMap.remove(meshAddress);
        if (proxy != null && proxy.address == meshAddress) disconnect();
    }

    /** False while no proxy is connected. */
    public synchronized boolean sendMeshMessage(MeshMessage message) {
        if (proxy == null || message == null) return false;
        configuration.sequenceNumber++;
        if (configuration.sequenceNumber % SEQUENCE_REPORT_STEP == 0) {
            post(new NetworkInfoUpdateEvent(this, NetworkInfoUpdateEvent.EVENT_TYPE_NETWORK_INFO_UPDATE,
                    configuration.sequenceNumber, configuration.ivIndex));
        }
        int destination = message.destinationAddress;
        if (message instanceof ModelPublicationSetMessage) {
            // Nothing of the publication is stored or checked here, and every node of the mesh
            // answers SUCCESS, whereas a Bluetooth Mesh node keeps the publication and can answer
            // with an error status such as an invalid model or app key.
            if (node(destination) != null) notify(destination, new ModelPublicationStatusMessage(ConfigStatus.SUCCESS.code));
        } else if (message instanceof ModelSubscriptionSetMessage) {
            SimulatedLamp lamp = node(destination);
            if (lamp != null) {
                ModelSubscriptionSetMessage set = (ModelSubscriptionSetMessage) message;
                if (set.mode == 0) lamp.groups.add(set.groupAddress);
                else lamp.groups.remove(set.groupAddress);
                // Subscriptions here have no size limit and always answer SUCCESS, whereas a
                // Bluetooth Mesh node can refuse with an error status such as insufficient
                // resources once its subscription list is full.
                notify(destination, new ModelSubscriptionStatusMessage(ConfigStatus.SUCCESS.code));
            }
        } else if (message instanceof NodeResetMessage) {
            SimulatedLamp lamp = node(destination);
            if (lamp != null) {
                lamp.reset();
                if (lamp == proxy) disconnect();
                notify(destination, new NodeResetStatusMessage());
            }
        } else {
            for (SimulatedLamp lamp : lamps) {
                if (!inMesh(lamp)) continue;
                // TTL 0 or 1: the lamp connected to the phone (the proxy) takes it but relays it to none
                if (lamp != proxy && message.ttl < 2) continue;
                boolean reached = destination == ALL_NODES
                        || (destination >= GROUP_START ? lamp.groups.contains(destination) : lamp.address == destination);
                if (!reached) continue;
                byte[] answer = lamp.apply(message.params);
                if (answer != null) notify(lamp.address, new LiShuaiMessage(frame(answer)));
            }
        }
        return true;
    }

    /** A look at the lamp at that address: the frames it took, in order (empty if none or not in the mesh). */
    public synchronized List<byte[]> framesTaken(int address) {
        SimulatedLamp lamp = node(address);
        return lamp == null ? new ArrayList<byte[]>() : new ArrayList<>(lamp.taken);
    }

    private void disconnect() {
        if (proxy == null) return;
        proxy = null;
        post(new MeshEvent(this, MeshEvent.EVENT_TYPE_DISCONNECTED, "disconnected"));
    }

    private boolean inMesh(SimulatedLamp lamp) {
        return lamp.address != 0 && Arrays.equals(lamp.netKey, configuration.networkKey)
                && configuration.deviceKeyMap.get(lamp.address) != null;
    }

    private SimulatedLamp node(int address) {
        for (SimulatedLamp lamp : lamps) {
            if (lamp.address == address && inMesh(lamp)) return lamp;
        }
        return null;
    }

    /** 5A, the answer, a checksum byte. */
    private static byte[] frame(byte[] answer) {
        byte[] framed = new byte[answer.length + 2];
        framed[0] = 0x5A;
        int sum = 0;
        for (int i = 0; i < answer.length; i++) {
            framed[i + 1] = answer[i];
            sum += answer[i];
        }
        framed[framed.length - 1] = (byte) sum;
        return framed;
    }

    private void notify(int src, StatusMessage statusMessage) {
        post(new StatusNotificationEvent(this, statusMessage.getClass().getName(), new NotificationMessage(src, statusMessage)));
    }

    private void post(Event<String> event) {
        post(event, null, 0);
    }

    private void post(final Event<String> event, Object token, long delayMillis) {
        final EventHandler target = eventHandler;
        if (handler == null || target == null) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                target.onEventHandle(event);
            }
        }, token, delayMillis);
    }

    private static BluetoothDevice bluetoothDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(mac);
    }
}
