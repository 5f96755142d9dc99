/*
 * Reacts to a picked background color by painting the cvBgColor card with it, then hands the same
 * ColorInfo to the callback; unlike IndexedColorListener, it writes nothing to the fragment's
 * params.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import androidx.cardview.widget.CardView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.status.PixelParams

internal class BgColorSelectListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (PixelParams.ColorInfo) -> Unit
) : (PixelParams.ColorInfo) -> Unit {

    override fun invoke(colorInfo: PixelParams.ColorInfo) {
        fragment.view!!.findViewById<CardView>(R.id.cvBgColor)
            .setCardBackgroundColor(colorInfo.color)
        callback(colorInfo)
    }

}
