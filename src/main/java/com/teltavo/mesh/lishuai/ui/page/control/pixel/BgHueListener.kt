/*
 * Applies a background hue by storing it as bgHue in the fragment's params and previewing it at
 * full saturation and value on the cvSelBgColor card, then reports it to the callback with the
 * flags true and false.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import androidx.cardview.widget.CardView
import com.teltavo.mesh.lishuai.R

internal class BgHueListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        fragment.getParams().bgHue = value
        fragment.view!!.findViewById<CardView>(R.id.cvSelBgColor)
            .setCardBackgroundColor(fragment.toColor(value, 100, 100))
        callback(value, true, false)
    }
}
