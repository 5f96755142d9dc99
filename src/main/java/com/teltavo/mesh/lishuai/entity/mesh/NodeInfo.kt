/*
 * Holds one mesh node's provisioning data (UUID, keys, addresses, composition), its group
 * memberships, schedulers and lighting-control state, and serves as a single-address control
 * target through IControl. The MAC address is derived lazily from deviceUUID and cached in its
 * backing field. The product entry and the display name are resolved on demand from typeCode,
 * modelCode and pid. Fields marked @Transient are runtime-only and come back with their defaults
 * after Java deserialization.
 */
package com.teltavo.mesh.lishuai.entity.mesh

import android.text.TextUtils
import com.blankj.utilcode.util.ConvertUtils
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.entity.IControl
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.entity.config.ProductBean
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.entity.status.DMXSetBean
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.entity.status.FanBean
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams
import com.teltavo.mesh.lishuai.model.ProductUtil
import com.telink.ble.mesh.entity.CompositionData
import com.telink.ble.mesh.entity.Scheduler
import java.io.Serializable

class NodeInfo : Serializable, IControl {

    var schedulers = mutableListOf<Scheduler>()

    var deviceName: String? = null
    var bound = false

    var meshAddress = -1
    var elementCnt = 0

    // 为空时由设备 UUID 推算 MAC 地址并缓存
    var macAddress: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                // The MAC is taken from hex characters 14 to 25 (UUID bytes 7 to 12), with the
                // byte order reversed and colons between bytes. For "112233445566", i runs 11, 9,
                // …, 1 and builds "66:55:44:33:22:11".
                val uuidHex =ConvertUtils.bytes2HexString(deviceUUID)
                // A UUID of 13 bytes or fewer leaves the field empty and uncached, so the
                // derivation is tried again on every read.
                if(uuidHex.length<=26)return field
                val macHex = uuidHex.subSequence(14, 26)
                val stringBuffer = StringBuffer()
                for (i in macHex.indices.reversed() step 2) {
                    if (i - 1 >= 0) {
                        stringBuffer.append(macHex[i - 1])
                    }
                    stringBuffer.append(macHex[i])
                    if (i > 1) {
                        stringBuffer.append(":")
                    }
                }
                field = stringBuffer.toString()
                return field
            }
            return field
        }
    var relayEnable: Boolean = false //中转使能
    override var pixelEffectPlayer: Boolean = false
    var subnetBridgeEnabled: Boolean = false//子网使能
    var electric = 0
    var lightness = 0
    var compositionData: CompositionData? = null
    var pid: String = ""//产品型号
    var deviceUUID = byteArrayOf()
    var netKeyIndexes: ArrayList<Int> = arrayListOf()
    var deviceKey = byteArrayOf()
    var nodeUUID: String = ""
    var subList: ArrayList<Int> = arrayListOf() //所属组地址
    var defaultBind = false

    var lastNotifyTime = 0L//上次收到设备推送数据的时间
    var publishModel: PublishModel? = null//发布模式
    var dmxSet: DMXSetBean = DMXSetBean()//DMX设置参数
    val product: ProductBean?
        get() = ProductUtil.instance.findProduct(typeCode, modelCode)
    var fan: FanBean = FanBean(true)//风扇设置参数
    var typeCode: String = "00"//设备类型码
    var modelCode: String = "00"//设备型号码
    @Transient
    var statusChange: Boolean = false

    override val opCode: Opcode
        get() = Opcode.LN_SINGLE
    override val adr: Int
        get() = meshAddress

    override var onOff: Boolean = true

    override var cct: CCTParams = CCTParams()

    override var hsi: HSIParams = HSIParams()

    override var rgbwt: RGBWTParams = RGBWTParams()

    override var effectType: EffectType = EffectType.Pulsing

    override var pixelType: PixelType = PixelType.Marquee

    override var effect: EffectParams = EffectParams()

    override var effectPlayer: Boolean = true
    override var controlModel: ControlModel = ControlModel.CCT
    override var colorPaper: ColorPaperParams = ColorPaperParams()
    override var effectMapList: MutableMap<String, EffectParams> = mutableMapOf()
    override var pixelMapList: MutableMap<String, PixelParams> = mutableMapOf()
    /*
    * 添加到群组
    * */
    fun addGroup(groupAddress: Int) {
        // Keeps subList free of duplicate group addresses.
        if (!subList.contains(groupAddress)) {
            subList.add(groupAddress)
        }
    }

    /*获取目标模块地址*/
    fun getTargetEleAdr(tarModelId: Int): Int {
        // Elements get consecutive unicast addresses starting at meshAddress. The result is the
        // address of the first element whose SIG or vendor models include tarModelId. With
        // meshAddress 0x10 and the model found in the third element, the result is 0x12. The
        // result is -1 when there is no composition data or no match.
        if (compositionData == null) return -1
        var eleAdr = meshAddress

        for (element in compositionData!!.elements!!) {
            if (element.sigModels != null) {
                for (it in element.sigModels) {
                    if (it != null && it == tarModelId) {
                        return eleAdr
                    }
                }
            }
            if (element.vendorModels != null) {
                for (it in element.vendorModels) {
                    if (it != null && it == tarModelId) {
                        return eleAdr
                    }
                }
            }
            // Advances to the next element's address, whether or not that element has any models.
            eleAdr += 1
        }
        return -1
    }

    /***
     * 最近控制时间
     * */
    @Transient
    var lastCtlTime: Long = 0

    /**
     * Not serialized, so a restored node always starts offline.
     */
    @Transient
    var isOnline: Boolean = false

    @Transient
    var check: Boolean = false

    /***
     * 置顶时间
     * */
    var topTime: Long = 0

    fun showName(): String {
        // Falls back to "modelName-pid". With no product found this gives an empty prefix, for
        // example "-P01".
        if (deviceName != null && deviceName!!.isNotEmpty()) return deviceName!!
        return String.format("%s-%s", product?.modelName ?: "", pid)
    }

    companion object {
        /**
         * Java serialization checks this fixed ID against stored objects, so changing it makes
         * previously serialized nodes unreadable.
         */
        private const val serialVersionUID = -108L
    }
}
