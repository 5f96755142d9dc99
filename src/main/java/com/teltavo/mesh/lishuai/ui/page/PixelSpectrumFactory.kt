/*
 * Singleton function object whose invoke returns a PixelSpectrumFragment made by newInstance for
 * the Spectrum pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelSpectrumFragment

internal object PixelSpectrumFactory : () -> PixelSpectrumFragment {
    override fun invoke(): PixelSpectrumFragment {return PixelSpectrumFragment.newInstance(PixelType.Spectrum)
    }
}
