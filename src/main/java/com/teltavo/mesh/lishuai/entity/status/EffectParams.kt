/*
 * Effect status built on CCTParams, adding hue and sat plus model, speed, phase, pulse, flash and
 * colour-count settings, with a min to max range defaulting to CCTMin up to CCTMiddle + 1.
 */
package com.teltavo.mesh.lishuai.entity.status

import com.teltavo.mesh.lishuai.ui.CCTMin
import com.teltavo.mesh.lishuai.ui.CCTMiddle

class EffectParams() : CCTParams() {

    companion object {
        /**
         * Uses the same id as PixelParams, which is allowed because serialization checks the id
         * per class.
         */
        private const val serialVersionUID: Long = -72
    }

    var model: Int = 0
    var sat: Int = 0
    var hue: Int = 0

    var speed: Int =  0
    var phase: Int = 0
    var shortPulseCount: Int = 0
    var shortPulseMode: Int = 0
    var flashType: Int = 0
    var longPulseCount: Int = 0
    var pulseRate: Int = 0
    var cctType: Int = 0
    var colorNum: Int = 0
    var colorCount: Int = 0
    var min: Int =
        CCTMin
    var max: Int = CCTMiddle + 1


}
