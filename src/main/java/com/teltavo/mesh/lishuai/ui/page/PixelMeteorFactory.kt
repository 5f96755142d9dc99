/*
 * Singleton function object whose invoke returns a PixelMeteorFragment made by newInstance for the
 * Meteor pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelMeteorFragment

internal object PixelMeteorFactory : () -> PixelMeteorFragment {
    override fun invoke(): PixelMeteorFragment {return PixelMeteorFragment.newInstance(PixelType.Meteor)
    }
}
