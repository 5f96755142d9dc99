package com.teltavo.mesh.lishuai.ui.page.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Rows of the bottom "more" menu: one centred line of text per entry. The row view is built here,
 * so no item layout is needed; [paddingDp] and [textSize] size it.
 */
open class MoreMenuAdapter(private val paddingDp: Int = 14, private val textSize: Float = 16f) :
    BaseQuickAdapter<String, BaseViewHolder>(0) {

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val padding = (paddingDp * parent.resources.displayMetrics.density).toInt()
        val textView = TextView(parent.context)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.gravity = Gravity.CENTER
        textView.textSize = textSize
        textView.setPadding(padding, padding, padding, padding)
        return createBaseViewHolder(textView)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        (holder.itemView as TextView).text = item
    }
}
