/*
 * Applies a hue by storing it as hue in the params and previewing it at full saturation and value
 * on the cvSelColor card.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import androidx.cardview.widget.CardView
import com.teltavo.mesh.lishuai.R

internal class HsvHueListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        fragment.getParams().hue = value
        fragment.view!!.findViewById<CardView>(R.id.cvSelColor).setCardBackgroundColor(
            fragment.toColor(value, 100, 100)
        )
        // The stored saturation goes along, so the callback gets a full hue and saturation pair
        // even though only the hue changed.
        callback(value, fragment.getParams().sat, true, false)
    }

}
