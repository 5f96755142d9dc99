/*
 * Stores one device's settings inside a scene: its address, control model, effect type, on/off
 * flag and a status parameter object. The status object is created on first read if none has been
 * set.
 */
package com.teltavo.mesh.lishuai.entity

import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.IStatusParams

import java.io.Serializable

class SceneNoteBean(var addr: Int) : Serializable {
    /**
     * type is a val fixed at 0, so every note reports the same type.
     */
    val type: Int = 0
    var controlModel: ControlModel = ControlModel.CCT
    var effectType: EffectType = EffectType.Pulsing
    private var status: IStatusParams? = null
    var onOff: Boolean = true

    fun setStatus(status: IStatusParams?) {
        this.status = status
    }

    // Falls back to CCT parameters when no status has been set yet
    fun getStatus(): IStatusParams? {
        // The CCTParams fallback is written to the field, so later calls return the same instance
        // and changes made to it are kept.
        if (status == null) status = CCTParams()
        return status
    }

    companion object {
        private const val serialVersionUID = -84L
    }
}
