/*
 * Keeps one mesh network's state as a serializable object: keys and their indices, the device
 * list, groups, scenes, OOB pairs, unicast address ranges and a provisioning address counter.
 * Devices are found by mesh address or UUID, and inserting a device replaces any entry with the
 * same UUID. The counter grows through increaseProvisionIndex, which adds a new 1024-address range
 * whenever the counter passes addressTopLimit. saveOrUpdate writes the whole object to a per-user
 * file on a new thread. Several methods read meshNetKeyList.get(0), so at least one net key must
 * exist before they are called.
 */
package com.teltavo.mesh.lishuai.entity.mesh;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.annotations.SerializedName;
import com.teltavo.mesh.lishuai.entity.AddressRange;
import com.teltavo.mesh.lishuai.entity.GroupInfo;
import com.teltavo.mesh.lishuai.entity.LSSceneBean;
import com.teltavo.mesh.lishuai.entity.OOBPair;
import com.teltavo.mesh.lishuai.util.AccountUtil;
import com.teltavo.mesh.lishuai.util.AppUtil;
import com.teltavo.mesh.lishuai.util.FileUtil;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.MeshLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 一个mesh网络所包括的信息（身份编号，节点，分组，场景，各种地址等）
 */

public class MeshInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * 默认缓存名称
     */
    public static final String STORAGE_NAME = "ln_sign_mesh";
    public int createIndex = 1;
    public String name = "Work Space";
    /**
     * Set once when the object is built; only a getter is shown, so it keeps that value unless
     * deserialization overwrites it.
     */
    private String createTime = TimeUtils.getNowString();
    public String editTime = TimeUtils.getNowString();
    public int serverID = -1;

    public String provisionerUUID;
    public int localAddress;
    public List<MeshAppKey> appKeyList = new ArrayList<>();
    public List<MeshNetKey> meshNetKeyList = new ArrayList<>();
    public int netKeyIndex = 0;
    public int appKeyIndex = 0;
    public byte ivUpdateFlag = 0x00;
    public int ivIndex = 0;
    public boolean isOwner = true;
    /**
     * Next address to hand out; setProvisionIndex and resetProvisionIndex overwrite it, and
     * increaseProvisionIndex adds to it.
     */
    private int provisionIndex = 1;

    // 当前分配的地址最大值
    public int addressTopLimit = 0xFF;
    public int sequenceNumber;

    public List<GroupInfo> groups = new ArrayList<>();
    /**
     * Gson reads and writes this list under the JSON key "nodes".
     */
    @SerializedName("nodes")
    public List<NodeInfo> devices = new ArrayList<>();
    public List<LSSceneBean> scenes = new ArrayList<>();


    public int pvIndex = 1;

    public List<AddressRange> unicastRange = new ArrayList<>();

    public List<OOBPair> oobPairs = new ArrayList<>();

    /**
     * Linear scan that returns the first device with that address, or null if the list is null or
     * nothing matches.
     */
    public NodeInfo getDeviceByMeshAddress(final int address) {
        if (this.devices == null) return null;
        for (NodeInfo device : this.devices) {
            if (device.getMeshAddress() == address) {
                return device;
            }
        }
        return null;
    }

    public int getDefaultAppKeyIndex() {
        // Falls back to index 0 when no app key exists; otherwise uses the first key's index.
        return this.appKeyList.size() == 0 ? 0 : this.appKeyList.get(0).index;
    }
    public MeshNetKey getDefaultNetKey() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return this.meshNetKeyList.get(0);
    }

    public NodeInfo getDeviceByUUID(final byte[] deviceUUID) {
        // Unlike the lookup by mesh address, this does not check devices for null.
        for (NodeInfo device : this.devices) {
            if (Arrays.equals(deviceUUID, device.getDeviceUUID())) {
                return device;
            }
        }
        return null;
    }

    public void insertDevice(NodeInfo device) {
        // Keeps at most one entry per UUID: any old entry is dropped and the new one is appended
        // at the end.
        if (this.getDeviceByUUID(device.getDeviceUUID()) != null) {
            this.removeDeviceByUUID(device.getDeviceUUID());
        }

        this.devices.add(device);
    }


    /**
     * 手动设置 下一个地址
     * @param provisionIndex
     */
    public void setProvisionIndex(int provisionIndex) {
        this.provisionIndex = provisionIndex;
    }

    /**
     *  根据设备数量 增加 递增
     * @param increaseIndex
     */
    public void increaseProvisionIndex(int increaseIndex) {
        this.provisionIndex += increaseIndex;
        // Example: limit 0xFF (255) and index 250, increased by 10, gives 260 > 255, so the range
        // 256..1279 is added and the limit becomes 1279.
        if (provisionIndex > addressTopLimit) {
            MeshLogger.d("");
            int lowAddress = addressTopLimit + 1;
            int highAddress = lowAddress + 1023;
            unicastRange.add(new AddressRange(lowAddress, highAddress));
            addressTopLimit = highAddress;
        }
    }

    /**
     * remove devices info by mesh address
     */
    public boolean removeDeviceByMeshAddress(final int address) {

        if (this.devices == null || this.devices.size() == 0) {
            return false;
        }
        for (LSSceneBean scene : scenes) {
        }

        // Removing through the iterator avoids ConcurrentModificationException; only the first
        // matching device is removed.
        Iterator<NodeInfo> it = this.devices.iterator();
        NodeInfo tmpNode;
        while (it.hasNext()) {
            tmpNode = it.next();
            if (tmpNode.getMeshAddress() == address) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * 根据uuid移除一个设备
     * @param deviceUUID
     */
    public boolean removeDeviceByUUID(final byte[] deviceUUID) {
        if (this.devices == null || this.devices.size() == 0) {
            return false;
        }
        Iterator<NodeInfo> it = this.devices.iterator();
        NodeInfo tmpNode;
        while (it.hasNext()) {
            tmpNode = it.next();

            if (Arrays.equals(deviceUUID, tmpNode.getDeviceUUID())) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public void resetProvisionIndex(final int address) {
        // Same effect as setProvisionIndex.
        this.provisionIndex = address;
    }

    public byte[] getOOBByDeviceUUID(final byte[] deviceUUID) {

        //查找OOB
        for (OOBPair pair : this.oobPairs) {
            // Returns the OOB of the first pair with a matching UUID, or null if none matches.
            if (Arrays.equals(pair.deviceUUID, deviceUUID)) {
                //提供OOB
                return pair.oob;
            }
        }
        return null;
    }

    /**
     * 文件操作
     * @param context
     */
    public void saveOrUpdate(Context context){
        // 文件存储放在子线程操作
        // 保存到本地
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String fileName = AppUtil.INSTANCE.getMeshFileName(AccountUtil.Companion.getInstance().getUserId(), MeshInfo.this);
                // Saves only when the first net key's hex string is non-empty; if there is no net
                // key at all, getKey throws inside subscribe and the save is skipped.
                if (!TextUtils.isEmpty(getKey())) {
                    FileUtil.saveFile(context, MeshInfo.this, fileName);
                    // The log shows whether this ran on the main looper, which should be false
                    // here.
                    Log.e("saveOrUpdate", "文件:" + fileName + "  线程" + (Looper.getMainLooper() == Looper.myLooper()));
                }else {
                    Log.e("saveOrUpdate", "文件不存在:" + fileName + "  name=" + MeshInfo.this.name +" key="+getKey());
                }
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }


    //----------------------get方法----------------------

    public int getProvisionIndex() {
        return provisionIndex;
    }

    public String getKey() {
        // Hex string of the first net key; needs meshNetKeyList to be non-empty.
        return ConvertUtils.bytes2HexString(this.meshNetKeyList.get(0).getKey());
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares its lists with the original.
        return super.clone();
    }
}
