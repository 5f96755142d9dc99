/*
 * Holds a serializable scene with its group address and per-device notes; getParentGroup searches
 * the application's current mesh groups on every call and returns null when no group has address
 * groupAdr.
 */
package com.teltavo.mesh.lishuai.entity

import com.teltavo.mesh.lishuai.base.BaseApplication

import java.io.Serializable

class LSSceneBean constructor(val index: Int, var groupAdr: Int) : Serializable {
    var name: String = ""
    var topTime: Long = 0
    var notes: MutableList<SceneNoteBean> = mutableListOf()

    fun getParentGroup(): GroupInfo? {
        return BaseApplication.getInstance().mesh.groups.find { it.address == groupAdr }
    }

    companion object {
        private const val serialVersionUID = -90L
    }
}
