// Stand-in for FastBle's BleManager (com.clj.fastble), written from the app's callers:
// OtaPresenter calls getInstance().init(application); OtaManager calls connect(mac, BleGattCallback),
// setMtu(device, mtu, BleMtuChangedCallback), setSplitWriteNum, getBleBluetooth(device),
// notify(device, service, characteristic, BleNotifyCallback), write(device, service, characteristic, data,
// BleWriteCallback), destroy() and disconnectAllDevice().
// There is no radio: a MAC of the lamps file connects to its simulated lamp (OtaLamp). Every answer comes through
// the callbacks on the main thread. One write is one frame to the lamp (no splitting); the lamp's answers
// reach the notify callback. Service and characteristic UUID strings are not checked.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    /** The largest MTU the simulated lamp agrees to. */
    private static final int LAMP_MAX_MTU = 247;

    private static final BleManager INSTANCE = new BleManager();

    /** One connected lamp. */
    private static final class Link {
        final BleDevice device;
        final BleGattCallback gattCallback;
        final OtaLamp lamp;
        final BleBluetooth bluetooth = new BleBluetooth();
        BleNotifyCallback notifyCallback;

        Link(BleDevice device, OtaLamp lamp, BleGattCallback gattCallback) {
            this.device = device;
            this.lamp = lamp;
            this.gattCallback = gattCallback;
        }
    }

    private final Map<String, Link> mLinks = new LinkedHashMap<>();
    private Application mApplication;
    private int mSplitWriteNum = 20;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
    }

    public void connect(final String mac, final BleGattCallback callback) {
        callback.onStartConnect();
        final BleDevice device = new BleDevice(mac);
        post(new Runnable() {
            @Override
            public void run() {
                OtaLamp lamp = mac == null ? null : OtaLamp.at(mac);
                // An address that is not valid fails through onConnectFail here, whereas FastBle's
                // connect(mac) gets the device from BluetoothAdapter.getRemoteDevice, which throws
                // IllegalArgumentException for such an address.
                if (mApplication == null || lamp == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
                    callback.onConnectFail(device, new BleException("connect failed: " + mac));
                    return;
                }
                synchronized (mLinks) {
                    mLinks.put(mac, new Link(device, lamp, callback));
                }
                callback.onConnectSuccess(device, null, 0);
            }
        });
    }

    public void setMtu(BleDevice device, final int mtu, final BleMtuChangedCallback callback) {
        final Link link = link(device);
        post(new Runnable() {
            @Override
            public void run() {
                if (link == null) {
                    callback.onSetMTUFailure(new BleException("device not connected"));
                } else if (mtu < 23 || mtu > 512) {
                    callback.onSetMTUFailure(new BleException("requiredMtu should between 23 and 512"));
                } else {
                    callback.onMtuChanged(Math.min(mtu, LAMP_MAX_MTU));
                }
            }
        });
    }

    public void setSplitWriteNum(int num) {
        if (num > 0) {
            mSplitWriteNum = num;
        }
    }

    public BleBluetooth getBleBluetooth(BleDevice device) {
        Link link = link(device);
        return link == null ? null : link.bluetooth;
    }

    public void notify(BleDevice device, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Link link = link(device);
        post(new Runnable() {
            @Override
            public void run() {
                if (link == null) {
                    callback.onNotifyFailure(new BleException("device not connected"));
                    return;
                }
                link.notifyCallback = callback;
                callback.onNotifySuccess();
            }
        });
    }

    public void write(BleDevice device, String uuidService, String uuidWrite, byte[] data,
                      final BleWriteCallback callback) {
        final Link link = link(device);
        final byte[] frame = data == null ? null : data.clone();
        post(new Runnable() {
            @Override
            public void run() {
                if (frame == null || frame.length == 0) {
                    callback.onWriteFailure(new BleException("the data to be written is empty"));
                    return;
                }
                if (link == null) {
                    callback.onWriteFailure(new BleException("device not connected"));
                    return;
                }
                // Reports one piece of one with the whole frame, whatever its length, since
                // mSplitWriteNum is stored but never read; FastBle's default write splits data
                // longer than that number into packets and reports each packet in turn.
                callback.onWriteSuccess(1, 1, frame);
                for (final byte[] answer : link.lamp.receive(frame)) {
                    if (link.notifyCallback != null) {
                        link.notifyCallback.onCharacteristicChanged(answer);
                    }
                }
            }
        });
    }

    public void disconnectAllDevice() {
        final List<Link> links;
        synchronized (mLinks) {
            links = new ArrayList<>(mLinks.values());
            mLinks.clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Link link : links) {
                    link.gattCallback.onDisConnected(true, link.device, null, 0);
                }
            }
        });
    }

    public void destroy() {
        disconnectAllDevice();
    }

    private Link link(BleDevice device) {
        if (device == null) {
            return null;
        }
        synchronized (mLinks) {
            return mLinks.get(device.getMac());
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
