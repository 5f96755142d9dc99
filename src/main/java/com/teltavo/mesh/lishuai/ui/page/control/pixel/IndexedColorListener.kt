/*
 * Handles a color picked for one slot by writing it into the params at the index fixed at
 * construction, painting the card given with it, then forwarding the same ColorInfo to the
 * callback.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import androidx.cardview.widget.CardView
import com.teltavo.mesh.lishuai.entity.status.PixelParams

internal class IndexedColorListener(
    private val fragment: BasePixelFragment<*, *>,
    private val index: Int,
    private val cardView: CardView,
    private val callback: (PixelParams.ColorInfo) -> Unit
) : (PixelParams.ColorInfo) -> Unit {

    override fun invoke(color: PixelParams.ColorInfo) {
        fragment.getParams().setColorFromIndex(index, color)
        cardView.setCardBackgroundColor(color.color)
        callback(color)
    }

}
