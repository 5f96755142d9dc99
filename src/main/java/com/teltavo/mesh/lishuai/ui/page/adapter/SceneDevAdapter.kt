/*
 * Binds mesh nodes to rows showing the display name, in white when online and in the offline
 * colour otherwise. The check image is made invisible on every bind.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo

class SceneDevAdapter : BaseQuickAdapter<NodeInfo, BaseViewHolder>(R.layout.item_scene_dev_mesh) {


    var checkList : MutableList<NodeInfo> =

    mutableListOf()

    override fun convert(holder: BaseViewHolder, item: NodeInfo) {
        holder.setText(R.id.tvDevName,item.showName())
        // INVISIBLE hides the image but keeps its layout space, unlike GONE.
        holder.getView<ImageView>(R.id.imgViewCheck).visibility =  View.INVISIBLE

        // Online status is re-read on every bind, so a row's colour changes only after the row is
        // refreshed.
        holder.setTextColor(R.id.tvDevName, if (item.isOnline) Color.parseColor("#ffffff")
        else ContextCompat.getColor(context,R.color.txt_dev_offline))
    }
}
