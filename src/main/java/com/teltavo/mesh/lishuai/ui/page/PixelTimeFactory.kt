/*
 * Singleton function object whose invoke returns a PixelAuroraFragment from newInstance for the
 * Time pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelAuroraFragment

internal object PixelTimeFactory : () -> PixelAuroraFragment {
    override fun invoke(): PixelAuroraFragment {return PixelAuroraFragment.newInstance(PixelType.Time)
    }
}
