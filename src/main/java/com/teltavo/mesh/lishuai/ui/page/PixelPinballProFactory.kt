/*
 * Singleton function object whose invoke returns a PixelAuroraFragment made by newInstance for the
 * PinballPro pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelAuroraFragment

internal object PixelPinballProFactory : () -> PixelAuroraFragment {
    override fun invoke(): PixelAuroraFragment {return PixelAuroraFragment.newInstance(PixelType.PinballPro)
    }
}
