package com.teltavo.mesh.lishuai.entity

import java.io.Serializable

/**
 * A block of unicast addresses, low to high inclusive.
 */
class AddressRange(var low: Int = 0, var high: Int = 0) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
