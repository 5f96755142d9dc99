/*
 * Binds LSSceneBean rows by name. The row equal to selItem gets colorYellow text and a selected
 * layout while every other row stays white, so a null selItem leaves no row highlighted.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.LSSceneBean

class SceneAdapter : BaseQuickAdapter<LSSceneBean, BaseViewHolder>(R.layout.item_scene) {


     var selItem:LSSceneBean?=null


    override fun convert(holder: BaseViewHolder, item: LSSceneBean) {

        holder.setText(R.id.tvDevName, item.name)

        holder.setTextColor(R.id.tvDevName, if(selItem !=item) Color.WHITE else ContextCompat.getColor(context,R.color.colorYellow))

        holder.getView<View>(R.id.layout)
            .isSelected = item == selItem

    }

}
