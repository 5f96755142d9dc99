/*
 * Singleton function object whose invoke returns a PixelMarqueeFragment made by newInstance for
 * the StarrySky pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelMarqueeFragment

internal object PixelStarrySkyFactory : () -> PixelMarqueeFragment {
    override fun invoke(): PixelMarqueeFragment {return PixelMarqueeFragment.newInstance(PixelType.StarrySky)
    }
}
