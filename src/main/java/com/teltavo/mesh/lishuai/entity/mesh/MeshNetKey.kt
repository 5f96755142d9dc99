/*
 * Serializable network key; @JvmField exposes the fields to Java, and the MeshKey getters return
 * the same name, index and key.
 */
package com.teltavo.mesh.lishuai.entity.mesh

import java.io.Serializable

/**
 * A network key of the mesh.
 */
class MeshNetKey(
    @JvmField var name: String,
    @JvmField var index: Int,
    @JvmField var key: ByteArray,
) : MeshKey, Serializable {

    override fun getName(): String = name

    override fun getKey(): ByteArray = key

    override fun getIndex(): Int = index

    companion object {
        private const val serialVersionUID = 1L
    }
}
