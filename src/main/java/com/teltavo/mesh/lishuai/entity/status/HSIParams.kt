/*
 * Serializable hue, sat and int status, each starting at 0, with a toString that names all three
 * fields.
 */
package com.teltavo.mesh.lishuai.entity.status

class HSIParams() : IStatusParams {

    companion object {
        private const val serialVersionUID: Long = -28412
    }

    var hue: Int = 0
    var sat: Int = 0
    var int: Int = 0

    override fun toString(): String {
        return "HSIParams(hue=$hue, sat=$sat, int=$int)"
    }


}
