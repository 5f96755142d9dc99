/*
 * Models a group as an IControl that uses the group opcode and its address field. It counts or
 * collects mesh devices whose subList contains that address. Devices are read from
 * BaseApplication's mesh on every call, so the results follow the current device list. The mode
 * parameter fields carry Expose with serialize and deserialize both false, and they are skipped
 * only when Gson is built to honor Expose.
 */
package com.teltavo.mesh.lishuai.entity

import com.google.gson.annotations.Expose
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.entity.mesh.Opcode
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams
import java.util.ArrayList

class GroupInfo : IControl {

    companion object {
        /**
         * This is the fixed stream version for the Java serialization that GroupInfo inherits
         * through IControl's Serializable.
         */
        private const val serialVersionUID = -785044160L
    }

    override var onOff: Boolean = true
    var isScene = false

    var topTime = 0L
    var address = 0
    var parentGroupAdr = -1
    var name: String? = null

    var groupLightness: Int = 0
    override val opCode: Opcode
        get() = Opcode.LN_GROUP
    override val adr: Int
        get() = address

    @Expose(serialize = false, deserialize = false)
    override var cct: CCTParams = CCTParams()

    @Expose(serialize = false, deserialize = false)
    override var hsi: HSIParams = HSIParams()

    @Expose(serialize = false, deserialize = false)
    override var rgbwt: RGBWTParams = RGBWTParams()

    @Expose(serialize = false, deserialize = false)
    override var effect: EffectParams = EffectParams()

    @Expose(serialize = false, deserialize = false)
    override var effectMapList: MutableMap<String, EffectParams> = mutableMapOf()
    /**
     * pixelMapList, effectPlayer, pixelType, pixelEffectPlayer and colorPaper have no Expose
     * annotation, unlike the parameter fields around them.
     */
    override var pixelMapList: MutableMap<String, PixelParams> = mutableMapOf()

    @Expose(serialize = false, deserialize = false)
    override var effectType: EffectType = EffectType.Pulsing

    @Expose(serialize = false, deserialize = false)
    override var controlModel: ControlModel = ControlModel.CCT
    override var effectPlayer: Boolean = true
    override var pixelType: PixelType = PixelType.Marquee
    override var pixelEffectPlayer: Boolean = false
    override var colorPaper: ColorPaperParams = ColorPaperParams()


    /**
     * Counts devices whose subList holds this address, with no special case for 0xFFFF. At 0xFFFF
     * with three ungrouped devices, for example, this returns 0 while getDevices returns all
     * three.
     */
    fun getDeviceCount(): Int {
        val nodeInfos = BaseApplication.getInstance().mesh.devices
        var count = 0
        // When devices is null, the safe call skips the loop and the count stays 0.
        nodeInfos?.run {
            this.forEach {
                if (it.subList.contains(address)) {
                    count++
                }
            }
        }
        return count
    }

    fun getDevices(): List<NodeInfo> {
        // The broadcast address returns whatever mesh.devices yields, without filtering.
        if (address == 0xFFFF) {
            return BaseApplication.getInstance().mesh.devices
        } else {
            val nodes = BaseApplication.getInstance().mesh.devices
            val devices = ArrayList<NodeInfo>()
            // Filters on adr, which returns address, so this matches on the same key as
            // getDeviceCount.
            nodes.forEach {
                if (it.subList.contains(adr))
                    devices.add(it)
            }
            return devices
        }

    }


}
