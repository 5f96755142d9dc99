/*
 * Applies a color temperature by moving the sbCCT bar and storing the full value in the params,
 * then passes it on with the flags true and false.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R

internal class ColorTemperatureListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        // The bar gets value / 100 in integer division, so both 6500 and 6550 show as 65, while
        // the params keep the exact value.
        fragment.view!!.findViewById<RangeSeekBar>(R.id.sbCCT).setProgress((value / 100).toFloat())
        fragment.getParams().colorTemperature = value
        callback(value, true, false)
    }

}
