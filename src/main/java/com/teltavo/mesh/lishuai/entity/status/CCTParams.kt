/*
 * Open serializable lighting status holding lightness, colour temperature, gn and dimmer profile;
 * EffectParams and PixelParams extend it and inherit these fields.
 */
package com.teltavo.mesh.lishuai.entity.status

import com.teltavo.mesh.lishuai.ui.CCTMin

open class CCTParams() : IStatusParams {

    companion object {
        /**
         * A fixed serialVersionUID keeps Java serialization matching as long as this value stays
         * the same.
         */
        private const val serialVersionUID: Long = -91
    }

    var lightness: Int = 0
    var colorTemperature: Int =
        CCTMin
    var gn: Int = 0
    var dimmerProfile: Int = 0

    override fun toString(): String {
        return "CCTParams( lightness=$lightness, colorTemperature=$colorTemperature, gn=$gn, dimmerProfile=$dimmerProfile)"
    }


}
