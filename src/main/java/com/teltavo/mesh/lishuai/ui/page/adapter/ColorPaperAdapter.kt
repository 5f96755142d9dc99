/*
 * Binds ColorPaperBean items to rows that show the name and fill a swatch with the item's colour
 * string. The single row whose item equals mSelItem gets the selected background image, and a null
 * mSelItem leaves every row unselected.
 */
package com.teltavo.mesh.lishuai.ui.page.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.ColorPaperBean

class ColorPaperAdapter :
    BaseQuickAdapter<ColorPaperBean, BaseViewHolder>(R.layout.item_color_pager) {

    var mSelItem: ColorPaperBean? = null

    override fun convert(holder: BaseViewHolder, item: ColorPaperBean) {

        holder.setText(R.id.tvDevName, item.name)

        // Color.parseColor throws IllegalArgumentException when item.value is not a colour string
        // it understands, such as "#RRGGBB".
        holder.getView<View>(R.id.cbColor).setBackgroundColor(Color.parseColor(item.value))

        holder.getView<ImageView>(R.id.imgBg).setImageResource(
            if (mSelItem == item) R.mipmap.ic_cb_pager_1 else R.mipmap.ic_cb_pager_0
        )
    }
}
