/*
 * Wraps a mutable list of OtaBean entries that starts empty.
 */
package com.teltavo.mesh.lishuai.entity

class DeviceBinVer {
    var deviceBinVerList: MutableList<OtaBean> = mutableListOf()
}
