/*
 * Serializable status with lightness, colour temperature and SPEC; colorTemperature defaults to
 * 25, the same default PixelParams.ColorInfo uses.
 */
package com.teltavo.mesh.lishuai.entity.status

open class ColorPaperParams : IStatusParams {

    companion object {
        private const val serialVersionUID: Long = -93
    }

    var lightness: Int = 0
    var colorTemperature: Int = 25
    var SPEC: Int = 0

    override fun toString(): String {
        return "ColorPaperParams(lightness=$lightness, colorTemperature=$colorTemperature, SPEC=$SPEC)"
    }


}
