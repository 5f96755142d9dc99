/*
 * Binds mesh nodes to rows showing the display name, white text when online or the offline colour
 * otherwise, and a check mark when an equal node is in checkList. The check view is shown only
 * while the current mesh reports isOwner, and it is re-read on every bind.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

class DeviceAdapter : BaseQuickAdapter<NodeInfo, BaseViewHolder>(R.layout.item_dev_mesh) {


     var checkList: MutableList<NodeInfo> =

        mutableListOf()

    override fun convert(holder: BaseViewHolder, item: NodeInfo) {


        holder.setText(R.id.tvDevName, item.showName())

        holder.getView<ImageView>(R.id.imgViewCheck)
            .isSelected = checkList.find { check -> check ==item} != null

        holder.setTextColor(R.id.tvDevName, if (item.isOnline) Color.parseColor("#ffffff")
        else ContextCompat.getColor(context,R.color.txt_dev_offline))

        // The selected state above is still set for non-owners. Only visibility changes, so owner
        // status updates apply only to rows bound again.
        holder.setVisible(R.id.imgViewCheck,BaseApplication.getInstance().mesh.isOwner)



    }

}
