package com.teltavo.mesh.lishuai.entity.mesh

import com.teltavo.mesh.lishuai.util.AppUtil

/**
 * Devices whose composition data is known beforehand, so binding need not read it. None is known
 * in this app yet, so filter finds nothing.
 */
enum class PrivateDevice(val vid: Int, val pid: Int, val cpsData: ByteArray) {
    ;

    companion object {
        /**
         * The preset for the vid and pid carried in the device UUID, or null.
         */
        fun filter(deviceUUID: ByteArray): PrivateDevice? {
            return values().firstOrNull {
                it.vid == AppUtil.getVid(deviceUUID) && it.pid == AppUtil.getPid(deviceUUID)
            }
        }
    }
}
