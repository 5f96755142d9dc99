package com.teltavo.mesh.lishuai.entity.mesh

import java.io.Serializable

/**
 * An application key of the mesh, bound to the net key at boundNetKeyIndex.
 */
class MeshAppKey(
    @JvmField var name: String,
    @JvmField var index: Int,
    @JvmField var key: ByteArray,
    @JvmField var boundNetKeyIndex: Int,
) : MeshKey, Serializable {

    override fun getName(): String = name

    override fun getKey(): ByteArray = key

    override fun getIndex(): Int = index

    companion object {
        private const val serialVersionUID = 1L
    }
}
