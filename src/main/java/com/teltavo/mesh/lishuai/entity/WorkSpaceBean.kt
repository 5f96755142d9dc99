/*
 * Represents a mesh workspace as a tree node that Gson maps to and from JSON. When networkJson is
 * present, its key, createTime and editTime take precedence over the stored strings.
 */
package com.teltavo.mesh.lishuai.entity

import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.teltavo.mesh.lishuai.entity.converter.MeshInfoConverter
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo

import java.io.Serializable

class WorkSpaceBean : Serializable, BaseNode() {
    var id = -1
    var networkName = ""
    var fromUserName = ""
    /**
     * The getter returns networkJson's key and falls back to the stored value only when
     * networkJson or its key is null.
     */
    var netWorkKey = ""
        get() = networkJson?.key?:field
    var isOwner = true
    var sharedFlag=0
    var localAddress = 1
        get() {
            // A stored 0 is replaced by 1 and written back, so localAddress never reads as 0.
            if (field == 0) field = 1
            return field
        }
    @JsonAdapter(MeshInfoConverter::class)
    var networkJson: MeshInfo? = null

    @SerializedName("generateTime")
    var createTime = ""
        get() = networkJson?.createTime ?: field

    @SerializedName("modifyTime")
    var updateTime = ""
        get() = networkJson?.editTime ?: field

    /**
     * Returning null makes every workspace a leaf node with no children.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null

    companion object {
        private const val serialVersionUID = -25297L
    }
}
