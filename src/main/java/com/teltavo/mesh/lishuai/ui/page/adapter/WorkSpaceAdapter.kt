/*
 * Binds a node list of workspace entries and header rows to two layouts, both registered through
 * addFullSpanNodeProvider. getItemType gives view type 0 to WorkSpaceBean nodes and 1 to all
 * others, and each type is drawn by the provider built with that number.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.WorkSpaceBean
import com.teltavo.mesh.lishuai.ui.widget.MyBaseNodeAdapter

class WorkSpaceAdapter : MyBaseNodeAdapter() {
    init {
        // These numbers must match getItemType's return values, or nodes reach the wrong provider.
        addFullSpanNodeProvider(WorkSpaceBeanProvider(0))
        addFullSpanNodeProvider(HeaderProvider(1))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        if (data[position] is WorkSpaceBean) {
            return 0
        }
        return 1;
    }

    private inner class WorkSpaceBeanProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_work_space

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The cast holds because only WorkSpaceBean nodes get type 0.
            item as WorkSpaceBean
            helper.setText(R.id.tvWorkspaceName, item.networkName)
            // A null networkJson or device list shows a count of 0.
            helper.setText(
                R.id.tvDeviceCount,
                String.format(
                    "%s:%s",
                    context.getString(R.string.device_count),
                    item.networkJson?.devices?.size ?: 0
                )
            )
            helper.setText(
                R.id.tvCreateTime,
                String.format(
                    "%s:%s",
                    context.getString(R.string.create_time),
                    item.createTime
                )
            )
            helper.setText(
                R.id.tvEditTime,
                String.format(
                    "%s:%s",
                    context.getString(R.string.edit_time),
                    item.updateTime
                )
            )
            // A localAddress of 1 blanks the sender line. Any other value shows the from label
            // followed directly by fromUserName, with no separator.
            if (item.localAddress == 1) {
                helper.setText(R.id.tvFromUser, "")
            } else {
                helper.setText(
                    R.id.tvFromUser,
                    String.format("%s%s", context.getString(R.string.from), item.fromUserName)
                )
            }
        }
    }

    private inner class HeaderProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.layout_home_header
        /**
         * The header layout is shown as inflated, with nothing bound.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {

        }
    }
}
