/*
 * Singleton function object whose invoke returns a PixelSingleMarqueeFragment made by newInstance
 * for the SingleMarquee pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelSingleMarqueeFragment

internal object PixelSingleMarqueeFactory : () -> PixelSingleMarqueeFragment {
    override fun invoke(): PixelSingleMarqueeFragment {return PixelSingleMarqueeFragment.newInstance(PixelType.SingleMarquee)
    }
}
