/*
 * Binds GroupInfo rows showing the name, with a check mark on the one group equal to selGroup. The
 * more icon is hidden for non-owners, and both the more and expand icons are hidden for the group
 * whose address is 0xffff.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.GroupInfo

class GroupSceneAdapter : BaseQuickAdapter<GroupInfo, BaseViewHolder>(R.layout.item_dev_scene) {



    var selGroup : GroupInfo? =null

    override fun convert(holder: BaseViewHolder, item: GroupInfo) {

        holder.setText(R.id.tvDevName, item.name)
        holder.getView<View>(R.id.imgViewCheck).isSelected =  (item == selGroup)

        // For example, an owner sees the more icon on a group at address 1 but not on one at
        // 0xffff, while a non-owner sees it on neither.
        holder.setGone(R.id.ivMore, !BaseApplication.getInstance().mesh.isOwner || item.address == 0xffff)


        holder.setGone(R.id.ivExpand,item.address == 0xffff)


    }

}
