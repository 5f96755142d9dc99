/*
 * Builds eight-byte command frames for mesh lights and groups, hands each to
 * MeshUtil.instance.sendCMD, and also stamps and uploads mesh info. Every frame has its opcode at
 * position 0. The other positions are filled from a parameter object, and any position not written
 * stays zero because a new ByteArray starts zeroed. Most senders log, build the frame, and only
 * then leave through `?: return` when the target is null, so a null target is still logged but
 * nothing is sent. Effect and pixel senders take the opcode from the type's codes by index and go
 * through sendData, while scene methods use broadcast or per-node edit frames.
 */
package com.teltavo.mesh.lishuai.mvp.p

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.blankj.utilcode.util.ConvertUtils
import com.teltavo.mesh.lishuai.colorCount2Byte
import com.teltavo.mesh.lishuai.gn2Byte
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.entity.allBroadcast
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.entity.IControl
import com.teltavo.mesh.lishuai.entity.LSSceneBean
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.entity.status.DMXSetBean
import com.teltavo.mesh.lishuai.entity.status.EffectParams
import com.teltavo.mesh.lishuai.entity.status.FanBean
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.entity.status.PixelParams
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams
import com.teltavo.mesh.lishuai.model.MeshModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.BaseMeshView
import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.MeshUtil

/**
 * Open base presenter, generic over a BaseMeshView, so screens can inherit the command set. Its
 * only state is the lazily built model, and scene lookups read the current mesh from
 * BaseApplication.
 */
open class BaseMeshPresenter<V : BaseMeshView> : BasePresenter<V>() {

    /**
     * Created on first access and then reused for the life of this presenter; updateMeshInfo is
     * its only user here.
     */
    protected val mMeshModel by lazy { MeshModel() }


    /**
     * 更新Mesh信息
     */
    fun updateMeshInfo(mesh: MeshInfo) {
        // A mesh the user does not own is left untouched: neither the edit time nor the server
        // copy changes.
        if (mesh.isOwner.not()) return
        // The timestamp is written before the login-mode check, so the local edit time moves
        // forward even when no upload follows.
        mesh.editTime = AppUtil.getCurrentTime()
        Log.e("updateMeshInfo", "更新时间：${mesh.editTime}")
        // Only an account login uploads; in any other login mode the stamped time stays local.
        if (AccountUtil.instance.loginMode() != AccountUtil.LoginMode.AccountLogin) return
        // The success callback ignores the returned value, since the mesh object was already
        // stamped above.
        mMeshModel.updateMeshInfo(mesh, mView.mContext(), object : MyRequestBack<Int?>() {
            override fun requestSuccess(result: ResultBean<Int?>) {
            }
        })
    }

    //region 控制相关命令-开始
    fun getDevStatus(dev: NodeInfo?) {
        Log.w(TAG, "getDevStatus=" + dev?.adr + " ")
        // This is a query frame with only the opcode byte set and the other seven left zero; the
        // four get* methods differ only in that opcode.
        val data = ByteArray(8)
        data[0] = 0x00
        // The null check comes after the log, so a null node is logged with a null address and
        // then nothing is sent.
        MeshUtil.instance.sendCMD(dev ?: return, data)
    }

    fun getModeStatus(dev: NodeInfo?) {
        Log.w(TAG, "getModeStatus=" + dev?.adr + " ")
        val data = ByteArray(8)
        data[0] = 0x01.toByte()
        MeshUtil.instance.sendCMD(dev ?: return, data)
    }

    fun getDMXStatus(dev: NodeInfo?) {
        Log.w(TAG, "getDMXStatus=" + dev?.adr + " ")
        val data = ByteArray(8)
        data[0] = 0x02.toByte()
        MeshUtil.instance.sendCMD(dev ?: return, data)
    }

    fun getFanStatus(dev: NodeInfo?) {
        Log.w(TAG, "getFanStatus=" + dev?.adr + " ")
        val data = ByteArray(8)
        data[0] = 0x03.toByte()
        MeshUtil.instance.sendCMD(dev ?: return, data)
    }

    fun sendOnOff(control: IControl?, onOff: Int) {
        Log.w(TAG, "sendOnOff=" + control?.adr + " onOff=$onOff")
        val data = ByteArray(8)
        data[0] = 0x81.toByte()
        // onOff is cut to its low byte, so only 0..255 arrive intact; for example, 256 would
        // arrive as 0.
        data[1] = onOff.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendLightness(control: IControl?, lightness: Int) {
        Log.w(TAG, "sendLightness=" + control?.adr + " lightness=" + lightness + "  onOff=" + control?.onOff)
        val data = ByteArray(8)
        data[0] = 0x82.toByte()
        // While the target reports on, or its state is null, lightness goes out as the first two
        // bytes of int2Bytes. When it reports off, both bytes are zero whatever the lightness:
        // onOff=false with lightness 800 sends 0x82 00 00. A null control only reaches the log,
        // because it returns before sending.
        data[1] = if (control?.onOff != false) AppUtil.int2Bytes(lightness)[0] else 0x00.toByte()
        data[2] = if (control?.onOff != false) AppUtil.int2Bytes(lightness)[1] else 0x00.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendLightSwitch(control: IControl?, onOff: Boolean) {
        Log.w(TAG, "sendLightSwitch=" + control?.adr + " onOff=" + onOff)
        val data = ByteArray(8)
        data[0] = 0x87.toByte()
        // The flag goes out inverted: false becomes 0x01 and true becomes 0x00.
        data[1] = if (false == onOff) 0x01.toByte() else 0x00.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendCCT(control: IControl?, cctParams: CCTParams) {
        Log.w(TAG, "sendCCT=$cctParams")
        val data = ByteArray(8)
        data[0] = 0x10.toByte()
        // Lightness takes two bytes from int2Bytes, while colorTemperature and dimmerProfile are
        // single bytes that wrap above 255 (300 arrives as 44). Byte 4 is computed by gn2Byte from
        // the params.
        data[1] = AppUtil.int2Bytes(cctParams.lightness)[0]
        data[2] = AppUtil.int2Bytes(cctParams.lightness)[1]
        data[3] = cctParams.colorTemperature.toByte()
        data[4] = gn2Byte(cctParams)
        data[5] = cctParams.dimmerProfile.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendHSI(control: IControl?, hsiParams: HSIParams) {
        Log.w(TAG, "sendHSI=$hsiParams")
        val data = ByteArray(8)
        data[0] = 0x11.toByte()
        // Hue and intensity each take two bytes from int2Bytes and saturation takes one, which
        // leaves bytes 6 and 7 zero.
        data[1] = AppUtil.int2Bytes(hsiParams.hue)[0]
        data[2] = AppUtil.int2Bytes(hsiParams.hue)[1]
        data[3] = hsiParams.sat.toByte()
        data[4] = AppUtil.int2Bytes(hsiParams.`int`)[0]
        data[5] = AppUtil.int2Bytes(hsiParams.`int`)[1]
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendRGBWT(control: IControl?, rgbwtParams: RGBWTParams) {
        Log.w(TAG, "sendRGBWT=$rgbwtParams")
        val data = ByteArray(8)
        data[0] = 0x12.toByte()
        // Every channel here, lightness included, is packed into one byte, whereas the other
        // colour senders give lightness two bytes; values above 255 wrap.
        data[1] = rgbwtParams.r.toByte()
        data[2] = rgbwtParams.g.toByte()
        data[3] = rgbwtParams.b.toByte()
        data[4] = rgbwtParams.w.toByte()
        data[5] = rgbwtParams.t.toByte()
        data[6] = rgbwtParams.lightness.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendColorPaper(control: IControl?, params: ColorPaperParams) {
        Log.w(TAG, "sendColorPaper=$params")
        val data = ByteArray(8)
        data[0] = 0x14.toByte()
        data[1] = AppUtil.int2Bytes(params.lightness)[0]
        data[2] = AppUtil.int2Bytes(params.lightness)[1]
        data[3] = params.colorTemperature.toByte()
        // SPEC follows colour temperature as a single byte, and bytes 5 to 7 stay zero.
        data[4] = params.SPEC.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendDMX(control: IControl?, dmxParam: DMXSetBean) {
        Log.w(TAG, "sendDMX=$dmxParam")
        val data = ByteArray(8)
        data[0] = 0x15.toByte()
        // The DMX value takes two bytes from int2Bytes, and model and wdmx take one byte each.
        data[1] = AppUtil.int2Bytes(dmxParam.dmx)[0]
        data[2] = AppUtil.int2Bytes(dmxParam.dmx)[1]
        data[3] = dmxParam.model.toByte()
        data[4] = dmxParam.wdmx.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendFan(control: IControl?, fan: FanBean) {
        Log.w(TAG, "sendFan=$fan")
        val data = ByteArray(8)
        data[0] = 0x16.toByte()
        // The boolean is sent as 1 or 0 in byte 1, and level follows in byte 2.
        data[1] = if (fan.onOff) 1.toByte() else 0.toByte()
        data[2] = fan.level.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendEffect(control: IControl?, params: EffectParams, effectType: EffectType, index: Int) {
        val data = ByteArray(8)
        // index chooses which of the effect's codes heads the frame. For the two-part effects
        // below, it also chooses the field group: index 0 carries lightness and speed, and any
        // other index carries colour settings.
        data[0] = effectType.codes[index]
        params.let {
            // Types without a branch fall into else and go out with only the opcode set.
            when (effectType) {
                // These two share one layout: two-byte lightness, then speed, then saturation in
                // byte 4.
                EffectType.ColorChase, EffectType.Party -> {
                    data[1] = AppUtil.int2Bytes(it.lightness)[0]
                    data[2] = AppUtil.int2Bytes(it.lightness)[1]
                    data[3] = it.speed.toByte()
                    data[4] = it.sat.toByte()
                }

                EffectType.ClubLight -> {
                    data[1] = AppUtil.int2Bytes(it.lightness)[0]
                    data[2] = AppUtil.int2Bytes(it.lightness)[1]
                    data[3] = it.speed.toByte()
                    // Byte 4 comes from colorCount2Byte applied to the params, which pushes
                    // saturation to byte 5 in this layout.
                    data[4] = colorCount2Byte(it)
                    data[5] = it.sat.toByte()
                }

                EffectType.FaultLight -> {
                    // The first FaultLight frame leaves byte 4 zero and puts pulseRate in byte 5.
                    if (index == 0) {
                        data[1] = AppUtil.int2Bytes(it.lightness)[0]
                        data[2] = AppUtil.int2Bytes(it.lightness)[1]
                        data[3] = it.speed.toByte()
                        data[5] = it.pulseRate.toByte()
                    } else {
                        data[1] = it.model.toByte()
                        // model 0 selects the colour-temperature form: temperature plus the
                        // gn2Byte value. Any other model sends a two-byte hue plus saturation, so
                        // model=1, hue=240, sat=80 fills bytes 2 and 3 from hue's int2Bytes pair
                        // and byte 4 with 80.
                        if (it.model == 0) {
                            data[2] = it.colorTemperature.toByte()
                            data[3] = gn2Byte(it)
                        } else {
                            data[2] = AppUtil.int2Bytes(it.hue)[0]
                            data[3] = AppUtil.int2Bytes(it.hue)[1]
                            data[4] = it.sat.toByte()
                        }
                    }
                }

                EffectType.Lightning -> {
                    if (index == 0) {
                        data[1] = AppUtil.int2Bytes(it.lightness)[0]
                        data[2] = AppUtil.int2Bytes(it.lightness)[1]
                        data[3] = it.speed.toByte()
                        data[4] = it.colorTemperature.toByte()
                        data[5] = gn2Byte(it)
                    } else {
                        // The second Lightning frame carries only pulse settings and no colour.
                        data[1] = it.longPulseCount.toByte()
                        data[2] = it.shortPulseMode.toByte()
                        data[3] = it.shortPulseCount.toByte()
                    }
                }

                EffectType.Paparazzi -> {
                    if (index == 0) {
                        data[1] = AppUtil.int2Bytes(it.lightness)[0]
                        data[2] = AppUtil.int2Bytes(it.lightness)[1]
                        data[3] = it.speed.toByte()
                        data[4] = it.colorTemperature.toByte()
                        data[5] = gn2Byte(it)
                    } else {
                        // The second Paparazzi frame puts flash type, pulse rate, long pulse count
                        // and phase in bytes 1 to 4.
                        data[1] = it.flashType.toByte()
                        data[2] = it.pulseRate.toByte()
                        data[3] = it.longPulseCount.toByte()
                        data[4] = it.phase.toByte()
                    }
                }

                // For these four effects, byte 4 holds cctType, not colorTemperature.
                EffectType.FxFire, EffectType.TV, EffectType.SOS, EffectType.Candle -> {
                    data[1] = AppUtil.int2Bytes(it.lightness)[0]
                    data[2] = AppUtil.int2Bytes(it.lightness)[1]
                    data[3] = it.speed.toByte()
                    data[4] = it.cctType.toByte()
                }

                EffectType.CopCar -> {
                    data[1] = AppUtil.int2Bytes(it.lightness)[0]
                    data[2] = AppUtil.int2Bytes(it.lightness)[1]
                    data[3] = it.speed.toByte()
                    // As in ClubLight, byte 4 comes from colorCount2Byte, but byte 5 holds
                    // longPulseCount instead of saturation.
                    data[4] = colorCount2Byte(it)
                    data[5] = it.longPulseCount.toByte()
                }

                EffectType.CCTSweep -> {
                    data[1] = AppUtil.int2Bytes(it.lightness)[0]
                    data[2] = AppUtil.int2Bytes(it.lightness)[1]
                    data[3] = it.speed.toByte()
                    // min and max go out as single bytes in positions 4 and 5, and each wraps
                    // above 255.
                    data[4] = it.min.toByte()
                    data[5] = it.max.toByte()
                }

                // These four use the shared two-part layout, with nothing after the colour bytes.
                EffectType.Twinkle, EffectType.Breathing, EffectType.Explosion, EffectType.Pulsing -> {
                    if (index == 0) {
                        data[1] = AppUtil.int2Bytes(it.lightness)[0]
                        data[2] = AppUtil.int2Bytes(it.lightness)[1]
                        data[3] = it.speed.toByte()
                    } else {
                        data[1] = it.model.toByte()
                        if (it.model == 0) {
                            data[2] = it.colorTemperature.toByte()
                            data[3] = gn2Byte(it)
                        } else {
                            data[2] = AppUtil.int2Bytes(it.hue)[0]
                            data[3] = AppUtil.int2Bytes(it.hue)[1]
                            data[4] = it.sat.toByte()
                        }
                    }
                }

                EffectType.Welding -> {
                    if (index == 0) {
                        data[1] = AppUtil.int2Bytes(it.lightness)[0]
                        data[2] = AppUtil.int2Bytes(it.lightness)[1]
                        data[3] = it.speed.toByte()
                    } else {
                        data[1] = it.model.toByte()
                        if (it.model == 0) {
                            data[2] = it.colorTemperature.toByte()
                            data[3] = gn2Byte(it)
                        } else {
                            data[2] = AppUtil.int2Bytes(it.hue)[0]
                            data[3] = AppUtil.int2Bytes(it.hue)[1]
                            data[4] = it.sat.toByte()
                        }
                        // Welding adds min in byte 5 after either colour form.
                        data[5] = it.min.toByte()
                    }
                }

                EffectType.Fluorescent -> {
                    if (index == 0) {
                        data[1] = AppUtil.int2Bytes(it.lightness)[0]
                        data[2] = AppUtil.int2Bytes(it.lightness)[1]
                        data[3] = it.speed.toByte()
                    } else {
                        data[1] = it.model.toByte()
                        if (it.model == 0) {
                            data[2] = it.colorTemperature.toByte()
                            data[3] = gn2Byte(it)
                        } else {
                            data[2] = AppUtil.int2Bytes(it.hue)[0]
                            data[3] = AppUtil.int2Bytes(it.hue)[1]
                            data[4] = it.sat.toByte()
                        }
                        // Fluorescent adds pulseRate in byte 5 after either colour form.
                        data[5] = it.pulseRate.toByte()
                    }
                }

                EffectType.Fireworks -> {
                    if (index == 0) {
                        data[1] = AppUtil.int2Bytes(it.lightness)[0]
                        data[2] = AppUtil.int2Bytes(it.lightness)[1]
                        data[3] = it.speed.toByte()
                    } else {
                        data[1] = it.model.toByte()
                        if (it.model == 0) {
                            data[2] = it.colorTemperature.toByte()
                            data[3] = gn2Byte(it)
                        } else {
                            // When model is not 0, Fireworks sends only saturation, in byte 2,
                            // with no hue bytes.
                            data[2] = it.sat.toByte()
                        }
                    }
                }

                else -> {}
            }
        }

        // Sent through sendData, which logs the whole frame in hex and drops a null target.
        sendData(control, data)
    }

    /**
     * PixelType:Marquee  lightness , speed
     * PixelType:Meteor,Transition   lightness,speed,length
     * PixelType:Spectrum    lightness,speed,phase
     * PixelType:FxFire     min,max,speed,direction
     * PixelType:SingleMove,TwoMove,ThreeMove     lightness,speed,group,(length,dir0/dir1)
     * PixelType:ChangeColor  colorCount
     * PixelType:Shade  lightness,speed
     * PixelType:Feast   lightness,speed,direction
     * PixelType:SingleMarquee   direction,length
     * PixelType:ColorMarquee,Game   direction,length
     * PixelType:StarrySky,Fireworks  lightness,speed
     * PixelType:Aurora,Racing,Train,Snake,Pendulum,Fuse    lightness,speed
     * PixelType:Forest,Bonfire,Brook,Rainbow    lightness,speed,direction
     * PixelType:Party   lightness
     */
    fun sendPixel(control: IControl?, params: PixelParams, effectType: PixelType, index: Int, colorIndex: Int) {
        val data = ByteArray(8)
        // Uses the same index scheme as sendEffect. colorIndex matters only for FxFire,
        // SingleMove, TwoMove, ThreeMove and ChangeColor, where it names the colour slot the
        // second frame carries and is written into byte 1.
        data[0] = effectType.codes[index]
        when (effectType) {
            PixelType.Meteor, PixelType.Transition -> { //动态
                if (index == 0) {
                    data[1] = AppUtil.int2Bytes(params.lightness)[0]
                    data[2] = AppUtil.int2Bytes(params.lightness)[1]
                    data[3] = params.speed.toByte()
                    data[4] = params.length.toByte()
                } else {
                    data[1] = params.model.toByte()
                    if (params.model == 0) {
                        data[2] = params.colorTemperature.toByte()
                        data[3] = gn2Byte(params)
                    } else {
                        data[2] = AppUtil.int2Bytes(params.hue)[0]
                        data[3] = AppUtil.int2Bytes(params.hue)[1]
                        data[4] = params.sat.toByte()
                    }
                }
            }

            PixelType.FxFire -> {
                if (index == 0) {
                    // The first FxFire frame starts with min and max, not lightness.
                    data[1] = params.min.toByte()
                    data[2] = params.max.toByte()
                    data[3] = params.speed.toByte()
                    data[4] = params.direction.toByte()
                } else {
                    // Slot 0 sends the background colour, and any other slot sends the colour at
                    // list position 0. So colorIndex 1 and 2 carry the same colour bytes and
                    // differ only in byte 1.
                    data[1] = colorIndex.toByte()
                    if (colorIndex == 0) {
                        params.bgColor.copyBytes(data, 2)
                    } else {
                        params.getColorFromIndex(0).copyBytes(data, 2)
                    }
                }
            }

            PixelType.Spectrum -> { //动态
                if (index == 0) {
                    data[1] = AppUtil.int2Bytes(params.lightness)[0]
                    data[2] = AppUtil.int2Bytes(params.lightness)[1]
                    data[3] = params.speed.toByte()
                    data[4] = params.phase.toByte()
                } else {
                    data[1] = params.model.toByte()
                    if (params.model == 0) {
                        data[2] = params.colorTemperature.toByte()
                        data[3] = gn2Byte(params)
                    } else {
                        data[2] = AppUtil.int2Bytes(params.hue)[0]
                        data[3] = AppUtil.int2Bytes(params.hue)[1]
                        data[4] = params.sat.toByte()
                    }
                }
            }

            PixelType.Marquee -> {
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
                data[3] = params.speed.toByte()
            }

            PixelType.SingleMove, PixelType.TwoMove, PixelType.ThreeMove -> { //动态
                if (index == 0) {
                    data[1] = AppUtil.int2Bytes(params.lightness)[0]
                    data[2] = AppUtil.int2Bytes(params.lightness)[1]
                    data[3] = params.speed.toByte()
                    data[4] = params.group.toByte()
                    data[5] = params.length.toByte()
                    // Direction goes in byte 6 when group is 0 and in byte 7 otherwise, and the
                    // unused byte stays zero.
                    if (params.group == 0) {
                        data[6] = params.direction.toByte()
                    } else {
                        data[7] = params.direction.toByte()
                    }
                } else {
                    data[1] = colorIndex.toByte()
                    if (colorIndex == 0) { //背景色
                        params.bgColor.copyBytes(data, 2)
                    } else { //移动色
                        // Slot numbers are shifted by one because slot 0 is the background:
                        // colorIndex 1 reads getColorFromIndex(0), and 3 reads
                        // getColorFromIndex(2).
                        params.getColorFromIndex(colorIndex - 1).copyBytes(data, 2)
                    }
                }
            }

            PixelType.ChangeColor -> { //动态
                if (index == 0) {
                    data[1] = AppUtil.int2Bytes(params.lightness)[0]
                    data[2] = AppUtil.int2Bytes(params.lightness)[1]
                    data[3] = params.speed.toByte()
                    data[4] = params.colorCount.toByte()
                    data[5] = params.direction.toByte()
                } else {
                    // There is no background slot here: colorIndex goes straight to
                    // getColorFromIndex, so slot 0 is the first colour.
                    data[1] = colorIndex.toByte()
                    params.getColorFromIndex(colorIndex).copyBytes(data, 2)
                }
            }

            PixelType.Shade -> { //自定义颜色
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
                data[3] = params.speed.toByte()
            }

            PixelType.Feast -> { //自定义颜色
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
                data[3] = params.speed.toByte()
                data[4] = params.direction.toByte()
                // The background hue takes bytes 5 and 6 as a two-byte value, after direction in
                // byte 4.
                data[5] = AppUtil.int2Bytes(params.bgHue)[0]
                data[6] = AppUtil.int2Bytes(params.bgHue)[1]
            }
            PixelType.SingleMarquee -> { //自定义颜色
                if (index == 0) {
                    data[1] = AppUtil.int2Bytes(params.lightness)[0]
                    data[2] = AppUtil.int2Bytes(params.lightness)[1]
                    data[3] = params.speed.toByte()
                    data[4] = params.direction.toByte()
                    // length skips bytes 5 and 6 and lands in byte 7.
                    data[7] = params.length.toByte()
                } else {
                    // The second SingleMarquee frame has no model byte: hue starts at byte 1 and
                    // saturation follows in byte 3.
                    data[1] = AppUtil.int2Bytes(params.hue)[0]
                    data[2] = AppUtil.int2Bytes(params.hue)[1]
                    data[3] = params.sat.toByte()
                }
            }

            PixelType.ColorMarquee, PixelType.Game -> { //自定义颜色
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
                data[3] = params.speed.toByte()
                data[4] = params.direction.toByte()
                // These types pack the same layout for every index, so only the opcode taken from
                // codes can differ between calls.
                data[7] = params.length.toByte()
            }
            PixelType.StarrySky, PixelType.Fireworks -> { //自定义颜色
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
                data[3] = params.speed.toByte()
            }
            PixelType.Aurora, PixelType.Racing, PixelType.Train, PixelType.Snake, PixelType.PinballPro,
            PixelType.Pendulum, PixelType.Fuse, PixelType.Time -> { //间隔
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
                data[3] = params.speed.toByte()
                // Byte 4 stays zero and the background hue takes bytes 5 and 6, the same place
                // Feast uses but without its direction byte.
                data[5] = AppUtil.int2Bytes(params.bgHue)[0]
                data[6] = AppUtil.int2Bytes(params.bgHue)[1]
            }
            PixelType.Forest, PixelType.Bonfire, PixelType.Brook, PixelType.Rainbow -> {
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
                data[3] = params.speed.toByte()
                data[4] = params.direction.toByte()
            }
            PixelType.Party -> {
                data[1] = AppUtil.int2Bytes(params.lightness)[0]
                // Party carries lightness only, so speed and every later byte stay zero.
                data[2] = AppUtil.int2Bytes(params.lightness)[1]
            }
            else -> {}
        }


        // Types with no branch still send a frame holding just their opcode.
        sendData(control, data)
    }

    fun sendFXPlayer(control: IControl?, onOff: Boolean) {
        Log.w(TAG, "sendFXPlayer=$onOff")
        val data = ByteArray(8)
        data[0] = 0x80.toByte()
        // true is sent as 1 and false as 0, the opposite of sendLightSwitch's encoding.
        data[1] = if (onOff) 1.toByte() else 0.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendData(control: IControl?, data: ByteArray) {
        // Logs the full frame in hex before the null check, so a frame for a null target still
        // appears in the log.
        Log.w(TAG, "sendData=" + ConvertUtils.bytes2HexString(data))
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun sendScene(scene: LSSceneBean) {
        // Recalls the scene with one broadcast frame. The loop below sends nothing and only copies
        // each note's stored controlModel onto the in-memory device or group.
        sendScene(scene.index)
        for (n in scene.notes) {
            var dev: IControl? = null
            // Type 0 searches devices and type 1 searches groups. Notes of any other type, and
            // addresses with no match, are skipped, and only the first object with a matching
            // address is updated.
            if (n.type == 0) {
                dev = BaseApplication.getInstance().mesh.devices.firstOrNull { it.adr == n.addr }
            } else if (n.type == 1) {
                dev = BaseApplication.getInstance().mesh.groups.firstOrNull { it.adr == n.addr }
            }
            dev?.run {
                // The assignment changes the object held in the application's mesh list itself.
                controlModel = n.controlModel
            }
        }
    }

    fun sendScene(sceneId: Int) {
        Log.w(TAG, "sendScene=$sceneId  control=65535")
        val data = ByteArray(8)
        data[0] = 0x85.toByte()
        // Byte 1 is fixed at 1 for a recall, and sceneId wraps above 255.
        data[1] = 1
        data[2] = sceneId.toByte()
        // The frame goes to allBroadcast rather than a chosen control, so every node receives the
        // recall.
        MeshUtil.instance.sendCMD(allBroadcast, data)
    }

    fun sendEditScene(control: IControl?, sceneId: Int, opType: Int) {
        Log.e(TAG, "sendEditScene=$sceneId  control=" + control?.adr + " opType=" + opType)
        val data = ByteArray(8)
        data[0] = 0x84.toByte()
        // opType is the action byte: in this class removeScene passes 0 and saveScene passes 1.
        data[1] = opType.toByte()
        data[2] = sceneId.toByte()
        MeshUtil.instance.sendCMD(control ?: return, data)
    }

    fun removeScene(scene: LSSceneBean) {
        // Deletion is one broadcast frame with opType 0, however many nodes the scene holds.
        sendEditScene(allBroadcast, scene.index, 0)
    }

    fun saveScene(scene: LSSceneBean, callback: () -> Unit) {
        for (n in scene.notes) {
            // Group notes (type 1) are looked up among the groups, the others among the devices.
            // Each match gets its own opType 1 frame.
            val dev: IControl? = if (n.type == 1) BaseApplication.getInstance().mesh.groups.firstOrNull { it.adr == n.addr }
            else BaseApplication.getInstance().mesh.devices.firstOrNull { it.adr == n.addr }
            // Notes whose address matches nothing are skipped without error, yet they still count
            // toward the delay below.
            dev?.run {
                sendEditScene(this, scene.index, 1)
            }
        }
        // At 100 ms per note, 5 notes give 500 ms and an empty scene gives 0 ms. Even at 0 the
        // callback is posted to the main thread's queue, so it never runs inline. The delay is a
        // fixed timer, not an acknowledgement from the nodes.
        val timeInterval = 100L
        //按场景节点数延迟通知执行完成
        Handler(Looper.getMainLooper()).postDelayed({ callback() }, scene.notes.size * timeInterval)
    }
    //endregion 控制相关命令-结束
}
