/*
 * Binds scan results to rows titled from the product model name and pid. The check mark reflects
 * item.check, and the signal icon comes from AppUtil.getRssiIcon for the item's rssi.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.SearchDevBean
import com.teltavo.mesh.lishuai.util.AppUtil

class SearchDevAdapter : BaseQuickAdapter<SearchDevBean, BaseViewHolder>(R.layout.item_dev_search) {


    override fun convert(holder: BaseViewHolder, item: SearchDevBean) {

        // For example, modelName "Lamp" with pid 12 gives "Lamp-12", and a null value prints as
        // "null".
        holder.setText(R.id.tvDevName,String.format("%s-%s",item.productBean.modelName,item.pid))

        holder.getView<ImageView>(R.id.imgViewCheck).isSelected = item.check

        holder.setImageResource(R.id.ivRssi, AppUtil.getRssiIcon(item.rssi))

    }

}
