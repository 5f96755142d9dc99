package com.teltavo.mesh.lishuai.entity.mesh

import java.io.Serializable

/**
 * A node's publication setting; nothing in the app reads it yet.
 */
class PublishModel : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
