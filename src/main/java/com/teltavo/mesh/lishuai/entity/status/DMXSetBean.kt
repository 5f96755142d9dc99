/*
 * Serializable DMX settings holder whose dmx and wdmx start at 1 while model starts at 0.
 */
package com.teltavo.mesh.lishuai.entity.status

class DMXSetBean : IStatusParams {
    var model: Int = 0
    var dmx: Int = 1
    var wdmx: Int = 1

    companion object {
        private const val serialVersionUID: Long = -30100
    }
}
