/*
 * Singleton function object whose invoke returns a PixelAuroraFragment made by newInstance for the
 * Game pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelAuroraFragment

internal object PixelGameFactory : () -> PixelAuroraFragment {
    override fun invoke(): PixelAuroraFragment {        return PixelAuroraFragment.newInstance(PixelType.Game)
    }
}
