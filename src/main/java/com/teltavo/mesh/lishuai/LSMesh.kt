/*
 * Orders a mesh's devices, non-scene groups and scenes by descending topTime, and copies the
 * mesh's keys and counters into a MeshConfiguration. The small helpers move signed parameters into
 * single unsigned bytes and back.
 */
package com.teltavo.mesh.lishuai

import android.util.SparseArray
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.LSSceneBean
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.telink.ble.mesh.foundation.MeshConfiguration

fun devicesBySort(mesh: MeshInfo): MutableList<NodeInfo> {
    // A larger topTime sorts first, and sortedWith is stable, so equal times keep their list
    // order.
    return mesh.devices.sortedWith { o1, o2 ->
        if (o1.topTime > o2.topTime) return@sortedWith -1
        if (o1.topTime < o2.topTime) return@sortedWith 1
        0
    }.toMutableList()
}

fun groupBySort(mesh: MeshInfo): MutableList<GroupInfo> {
    // Groups flagged as scenes are dropped before sorting.
    return mesh.groups.filter { !it.isScene }.sortedWith { o1, o2 ->
        if (o1.topTime > o2.topTime) return@sortedWith -1
        if (o1.topTime < o2.topTime) return@sortedWith 1
        0
    }.toMutableList()
}

fun sceneBySort(mesh: MeshInfo): MutableList<LSSceneBean> {
    return mesh.scenes.sortedWith { o1, o2 ->
        if (o1.topTime > o2.topTime) return@sortedWith -1
        if (o1.topTime < o2.topTime) return@sortedWith 1
        0
    }.toMutableList()
}

fun MeshInfo.convertToConfiguration(): MeshConfiguration {
    return MeshConfiguration().apply {
        deviceKeyMap = SparseArray()
        // If devices or appKeyList is null, its map is left empty.
        devices?.forEach {
            deviceKeyMap.put(it.meshAddress, it.deviceKey)
        }
        // The qualified this reads MeshInfo fields, because inside apply the configuration's own
        // members would shadow them.
        val netKey = this@convertToConfiguration.defaultNetKey
        netKeyIndex = netKey.index
        networkKey = netKey.key

        appKeyMap = SparseArray()
        appKeyList?.forEach {
            appKeyMap.put(it.index, it.key)
        }

        ivIndex = this@convertToConfiguration.ivIndex
        sequenceNumber = this@convertToConfiguration.sequenceNumber
        localAddress = this@convertToConfiguration.localAddress
    }
}

/**
 * Adding 100 lets gn values from -100 to 155 fit in one byte, so -20 is stored as 80.
 */
fun gn2Byte(p: CCTParams): Byte = (p.gn + 100).toByte()
fun colorCount2Byte(p: EffectParams): Byte = (p.colorCount + 1).toByte()
fun Byte.byte2ColorCount(): Int = uToInt() - 1
/**
 * The value is masked to 0..255 before the offset is removed, so 80 gives back -20.
 */
fun Int.uToGN(): Int = uToInt() - 100

// Reads the byte as an unsigned value (0..255)
fun Byte.uToInt(): Int = toInt() and 0xff
/**
 * Only the low eight bits are kept, so 300 gives 44.
 */
fun Int.uToInt(): Int = this and 0xff
