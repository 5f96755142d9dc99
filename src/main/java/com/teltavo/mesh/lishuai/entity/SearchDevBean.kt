/*
 * Mutable holder of one scan result: the Bluetooth device with its rssi and oobInfo, the matched
 * product, its NodeInfo, and a pairing state that starts IDLE.
 */
package com.teltavo.mesh.lishuai.entity

import android.bluetooth.BluetoothDevice
import com.teltavo.mesh.lishuai.entity.config.ProductBean
import com.teltavo.mesh.lishuai.entity.mesh.NetworkingState
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

/**
 * A device found by scanning, with its pairing progress.
 */
class SearchDevBean {
    var check = false
    lateinit var nodeInfo: NodeInfo
    var state = NetworkingState.IDLE
    lateinit var bluetoothDevice: BluetoothDevice
    var pid = ""
    lateinit var productBean: ProductBean
    var rssi = 0
    var oobInfo = 0
}
