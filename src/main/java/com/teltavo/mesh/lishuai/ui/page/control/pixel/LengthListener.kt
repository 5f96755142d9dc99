/*
 * Applies a length by moving the sbLength seek bar to it and storing it in the fragment's params,
 * then passes it to the callback with the flags true and false.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.widget.SeekBar
import com.teltavo.mesh.lishuai.R

internal class LengthListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        fragment.view!!.findViewById<SeekBar>(R.id.sbLength).progress = value
        fragment.getParams().length = value
        callback(value, true, false)
    }

}
