package com.teltavo.mesh.lishuai.ui.widget.huepickup

import android.graphics.Color

/**
 * Colour helpers of the hue picker: hue in degrees, saturation and value 0..1, channels 0..255.
 */
object ColorUnit {

    fun HSVToColor(alpha: Int, hue: Float, sat: Float, value: Float): Int =
        Color.HSVToColor(alpha, floatArrayOf(hue, sat, value))

    fun HSVToColor(alpha: Int, hue: Int, sat: Float, value: Float): Int =
        HSVToColor(alpha, hue.toFloat(), sat, value)

    fun red(color: Int): Int = Color.red(color)

    fun green(color: Int): Int = Color.green(color)

    fun blue(color: Int): Int = Color.blue(color)
}
