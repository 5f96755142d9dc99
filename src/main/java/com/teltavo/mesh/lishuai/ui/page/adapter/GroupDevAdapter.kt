/*
 * Binds a group's member nodes to rows showing the display name in white when online or the
 * offline colour otherwise, and a delete icon that is visible only when the current mesh reports
 * isOwner.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

class GroupDevAdapter : BaseQuickAdapter<NodeInfo, BaseViewHolder>(R.layout.item_group_dev) {
    override fun convert(holder: BaseViewHolder, item: NodeInfo) {

        holder.setText(R.id.tvDevName, item.showName())

        // Ownership is read at bind time, so a change only appears on rows bound again.
        holder.setVisible(R.id.ivDel, BaseApplication.getInstance().mesh.isOwner)

        holder.setTextColor(R.id.tvDevName, if (item.isOnline) Color.parseColor("#ffffff")
        else ContextCompat.getColor(context, R.color.txt_dev_offline))
    }
}
