/*
 * Defines the state common to controllable targets: address, opcode, on/off flag and one parameter
 * object per mode. getStatus() picks which of those objects describes the current mode. Extending
 * Serializable makes every implementation, such as GroupInfo and AllBroadcast,
 * java.io.Serializable.
 */
package com.teltavo.mesh.lishuai.entity

import com.teltavo.mesh.lishuai.entity.mesh.Opcode
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.entity.status.IStatusParams
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams
import java.io.Serializable

interface IControl : Serializable {
    var onOff: Boolean
    val opCode: Opcode
    val adr: Int
    var cct: CCTParams
    var hsi: HSIParams
    var rgbwt: RGBWTParams
    var effect: EffectParams
    var colorPaper: ColorPaperParams
    var effectMapList: MutableMap<String, EffectParams>
    var pixelMapList: MutableMap<String, PixelParams>
    var controlModel: ControlModel
    var effectType: EffectType
    var effectPlayer: Boolean
    var pixelType: PixelType
    var pixelEffectPlayer: Boolean

    /**
     * EFFECT looks up effectMapList by effectType.name and falls back to a new EffectParams that
     * is not put into the map. For example, effectType Pulsing with an empty map returns a fresh
     * default. PixelEF and REAL_TIME_COLOR fall to else and return cct.
     */
    fun getStatus(): IStatusParams {
        return when (controlModel) {
            ControlModel.CCT -> {
                cct
            }
            ControlModel.RGBWT -> {
                rgbwt
            }
            ControlModel.HSI -> {
                hsi
            }
            ControlModel.EFFECT -> {
                effectMapList[effectType.name] ?: EffectParams()
            }
            ControlModel.COLOEPAPER -> {
                colorPaper
            }
            else -> {
                cct
            }
        }
    }
}
