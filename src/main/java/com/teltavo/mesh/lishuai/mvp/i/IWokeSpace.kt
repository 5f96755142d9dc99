package com.teltavo.mesh.lishuai.mvp.i

import com.chad.library.adapter.base.entity.node.BaseNode
import com.teltavo.mesh.lishuai.entity.WorkSpaceBean

/**
 * onWorkSpaces takes tree nodes, while mergeList takes raw beans.
 */
interface IWokeSpace :BaseMeshView{
    fun onWorkSpaces(list: MutableList<BaseNode>)
    fun mergeList(list: MutableList<WorkSpaceBean>)

}
