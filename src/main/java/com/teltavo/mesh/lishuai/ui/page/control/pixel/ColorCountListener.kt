/*
 * Applies a color count by moving the sbColorCount seek bar to it and storing it in the fragment's
 * params, then passes it to the callback with the flags true and false.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import android.widget.SeekBar
import com.teltavo.mesh.lishuai.R

internal class ColorCountListener(
    private val fragment: BasePixelFragment<*, *>,
    private val callback: (Int, Boolean, Boolean) -> Unit
) : (Int) -> Unit {

    override fun invoke(value: Int) {
        fragment.view!!.findViewById<SeekBar>(R.id.sbColorCount).progress = value
        fragment.getParams().colorCount = value
        callback(value, true, false)
    }

}
