/*
 * Singleton function object whose invoke returns a PixelRainbowFragment made by newInstance for
 * the Rainbow pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelRainbowFragment

internal object PixelRainbowFactory : () -> PixelRainbowFragment {
    override fun invoke(): PixelRainbowFragment {return PixelRainbowFragment.newInstance(PixelType.Rainbow)
    }
}
