/*
 * Applies a lightness by setting the sbLightness range bar, which takes a float, storing it in the
 * params, and passing it on with the flags true and false.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R

internal class LightnessListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        fragment.view!!.findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(value.toFloat())
        fragment.getParams().lightness = value
        callback(value, true, false)
    }

}
