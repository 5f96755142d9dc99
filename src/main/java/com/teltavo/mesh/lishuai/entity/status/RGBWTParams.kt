package com.teltavo.mesh.lishuai.entity.status

import android.graphics.Color

/**
 * Values of the RGBWT mode; each is sent as one byte of the 0x12 frame.
 */
class RGBWTParams : IStatusParams {

    companion object {
        private const val serialVersionUID: Long = -95
    }

    var r: Int = 0
    var g: Int = 0
    var b: Int = 0
    var w: Int = 0
    var t: Int = 0
    var lightness: Int = 0

    /**
     * The r, g, b mix as an opaque colour.
     */
    val color: Int
        get() = Color.rgb(r, g, b)
}
