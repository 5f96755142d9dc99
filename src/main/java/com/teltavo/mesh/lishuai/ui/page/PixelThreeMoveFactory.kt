/*
 * Singleton function object whose invoke returns a PixelColorMoveFragment made by newInstance for
 * the ThreeMove pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelColorMoveFragment

internal object PixelThreeMoveFactory : () -> PixelColorMoveFragment {
    override fun invoke(): PixelColorMoveFragment {return PixelColorMoveFragment.newInstance(PixelType.ThreeMove)
    }
}
