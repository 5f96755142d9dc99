/*
 * Applies a gn value by setting the sbCCT bar to it unscaled, unlike ColorTemperatureListener's
 * division by 100 on that bar, storing it as gn and passing it on with flags true and false.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.R

internal class GnListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        fragment.view!!.findViewById<RangeSeekBar>(R.id.sbCCT).setProgress(value.toFloat())
        fragment.getParams().gn = value
        callback(value, true, false)
    }

}
