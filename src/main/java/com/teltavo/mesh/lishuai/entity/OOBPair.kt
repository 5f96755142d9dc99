package com.teltavo.mesh.lishuai.entity

import java.io.Serializable

/**
 * The OOB auth value to provision the device with this UUID. MeshInfo (Java) reads the fields
 * directly.
 */
class OOBPair(@JvmField var deviceUUID: ByteArray, @JvmField var oob: ByteArray) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
