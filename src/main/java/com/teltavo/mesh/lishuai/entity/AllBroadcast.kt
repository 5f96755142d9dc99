/*
 * Supplies an IControl aimed at address 0xFFFF with the LN_SINGLE opcode, so code that sends to an
 * IControl can reach that address without a stored group or node. It keeps only three written
 * values, and allBroadcast holds one shared instance.
 */
package com.teltavo.mesh.lishuai.entity

import com.teltavo.mesh.lishuai.entity.mesh.Opcode
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams

// Broadcast target: parameter getters return fresh defaults and their setters are ignored
class AllBroadcast : IControl {
    /**
     * onOff, pixelType and pixelEffectPlayer have real backing fields, so writes to these three
     * survive later reads.
     */
    override var onOff: Boolean = true
    override var pixelType: PixelType = PixelType.Marquee
    override var pixelEffectPlayer: Boolean = false

    override val opCode: Opcode
        get() = Opcode.LN_SINGLE
    override val adr: Int
        get() = 0xFFFF
    /**
     * Each read builds a new object, so changes made to a returned CCTParams are gone on the next
     * read.
     */
    override var cct: CCTParams
        get() = CCTParams()
        set(value) {}
    override var hsi: HSIParams
        get() = HSIParams()
        set(value) {}
    override var rgbwt: RGBWTParams
        get() = RGBWTParams()
        set(value) {}
    override var effect: EffectParams
        get() = EffectParams()
        set(value) {}
    override var effectMapList: MutableMap<String, EffectParams>
        get() = mutableMapOf()
        set(value) {}
    /**
     * Because the mode is fixed here, getStatus() on this object always takes the colorPaper
     * branch and yields a fresh ColorPaperParams.
     */
    override var controlModel: ControlModel
        get() = ControlModel.COLOEPAPER
        set(value) {}
    override var pixelMapList: MutableMap<String, PixelParams>
        get() = mutableMapOf()
        set(value) {}
    override var effectType: EffectType
        get() = EffectType.CCTSweep
        set(value) {}
    override var colorPaper: ColorPaperParams
        get() = ColorPaperParams()
        set(value) {}
    override var effectPlayer: Boolean
        get() = false
        set(value) {}
}

/**
 * This is a mutable top-level property, so reassigning it changes what every reader sees.
 */
var allBroadcast: AllBroadcast = AllBroadcast()
