/*
 * Applies a saturation by storing it as sat, moving the sbSat bar, and previewing the stored hue
 * at this saturation and full value on the cvSelColor card.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import androidx.cardview.widget.CardView
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R

internal class HsvSatListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        fragment.getParams().sat = value
        fragment.view!!.findViewById<RangeSeekBar>(R.id.sbSat).setProgress(value.toFloat())
        fragment.view!!.findViewById<CardView>(R.id.cvSelColor)
            .setCardBackgroundColor(fragment.toColor(fragment.getParams().hue, value, 100))
        // Passes hue first and saturation second, the same argument order HsvHueListener uses for
        // this callback type.
        callback(fragment.getParams().hue, value, true, false)
    }

}
