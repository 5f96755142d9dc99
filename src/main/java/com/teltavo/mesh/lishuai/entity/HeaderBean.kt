/*
 * A BaseNode list item that holds a header name and reports a null child list.
 */
package com.teltavo.mesh.lishuai.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class HeaderBean(val headerName: String) : BaseNode() {
    override val childNode: MutableList<BaseNode>?
        get() = null
}
