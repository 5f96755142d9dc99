package com.teltavo.mesh.lishuai.ui.page.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Options of the bottom drop-down (PopupSpinner): one centred line of text per option. The row
 * view is built here, so no item layout is needed.
 */
class SpinnerAdapter : BaseQuickAdapter<String, BaseViewHolder>(0) {

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        val textView = TextView(parent.context)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.gravity = Gravity.CENTER
        textView.textSize = 15f
        textView.setPadding(padding, padding, padding, padding)
        return createBaseViewHolder(textView)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        (holder.itemView as TextView).text = item
    }
}
