/*
 * Singleton function object whose invoke returns a PixelColorMoveFragment made by newInstance for
 * the SingleMove pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelColorMoveFragment

internal object PixelSingleMoveFactory : () -> PixelColorMoveFragment {
    override fun invoke(): PixelColorMoveFragment {return PixelColorMoveFragment.newInstance(PixelType.SingleMove)
    }
}
