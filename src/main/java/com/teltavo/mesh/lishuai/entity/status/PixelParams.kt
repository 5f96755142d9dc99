/*
 * Pixel status extending CCTParams with a background colour and an indexed list of ColorInfo
 * entries. Reading colors fills an empty list with indices 0 to 11, and getColorFromIndex appends
 * a fresh entry for any index not yet present, so a lookup always returns an entry.
 * setColorFromIndex copies only model, colour temperature, gn, hue and sat into that entry,
 * leaving its index and bgLightness untouched. ColorInfo turns its settings into a display colour
 * and into bytes for a device command.
 */
package com.teltavo.mesh.lishuai.entity.status

import com.teltavo.mesh.lishuai.ui.CCTMin
import com.teltavo.mesh.lishuai.ui.CCTMiddle
import com.teltavo.mesh.lishuai.util.AppUtil

import java.io.Serializable

class PixelParams(

) : CCTParams() {

    companion object {
        private const val serialVersionUID: Long = -72
    }

    var bgColor: ColorInfo = ColorInfo()
    var colors: MutableList<ColorInfo> = ArrayList()
        get() {
            // 为空时补齐 0..11 号颜色
            if (field.isEmpty()) {
                for (i in 0..11) {
                    field.add(ColorInfo().apply { index = i })
                }
            }
            return field
        }
    var hasBgHue: Boolean = true
    var bgHue: Int = 0
    var hue: Int = 0
    var sat: Int = 0
    var model: Int = 0
    var speed: Int =  0
    var phase: Int = 0
    var shortPulseCount: Int = 0
    var shortPulseMode: Int = 0
    var flashType: Int = 0
    var longPulseCount: Int = 0
    var pulseRate: Int = 0
    var cctType: Int = 0
    var colorNum: Int = 0
    var colorCount: Int = 1
    var min: Int =
        CCTMin
    var max: Int = CCTMiddle + 1
    var group: Int = 0
    var length: Int = 0
    var direction: Int = 0


    /**
     * Goes through the colors getter, so an empty list is seeded first; asking for index 14 on a
     * fresh object leaves 13 entries. With duplicate indices, find returns the first match.
     */
    fun getColorFromIndex(index: Int): ColorInfo =
        colors.find { it.index == index } ?: ColorInfo().also {
            it.index = index
            colors.add(it)
        }

    fun setColorFromIndex(index: Int, info: ColorInfo) {
        val colorFromIndex = getColorFromIndex(index)
        colorFromIndex.colorTemperature = info.colorTemperature
        colorFromIndex.gn = info.gn
        colorFromIndex.model = info.model
        colorFromIndex.hue = info.hue
        colorFromIndex.sat = info.sat
    }



    class ColorInfo : Serializable {
        companion object {
            private const val serialVersionUID: Long = -78504155460
        }

        var model: Int = 0
        var colorTemperature: Int = 25
        var gn: Int = 0
        var hue: Int = 0
        var sat: Int = 0
        var index: Int = 0
        var bgLightness: Int = 0

        /**
         * Model 0 converts colorTemperature; any other model builds the colour from hue and sat,
         * passing 100 as the third argument to AppUtil.toColor.
         */
        val color: Int
            get() =
                if (model == 0)
                    AppUtil.cct2Color(colorTemperature)
                else
                    AppUtil.toColor(hue, sat, 100)

        /**
         * 生成 写入设备的byte信息
         */
        fun copyBytes(cmd: ByteArray, fromIndex : Int) {
            // cmd needs 6 bytes from fromIndex when model is 0, otherwise 4. The end position is
            // not returned.
            var i = fromIndex
            cmd[i++] = model.toByte()
            if (model == 0) {
                cmd[i++] = colorTemperature.toByte()
                // gn is stored offset by 100, so a gn of -20 is written as byte 80.
                cmd[i++] = (gn + 100).toByte()
                // The skipped positions keep whatever cmd already held there.
                i += 2//跳过两个字节
                cmd[i++] = bgLightness.toByte()
            } else {
                // Hue takes two bytes in the order AppUtil.int2Bytes returns them, then sat
                // follows as a single byte.
                cmd[i++] = AppUtil.int2Bytes(hue)[0]
                cmd[i++] = AppUtil.int2Bytes(hue)[1]
                cmd[i++] = sat.toByte()
            }
        }
    }
}
