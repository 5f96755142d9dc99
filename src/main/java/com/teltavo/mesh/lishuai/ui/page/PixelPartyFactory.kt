/*
 * Singleton function object whose invoke returns a PixelPartyFragment from newInstance for the
 * Party pixel type.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.ui.page.control.pixel.PixelPartyFragment

internal object PixelPartyFactory : () -> PixelPartyFragment {
    override fun invoke(): PixelPartyFragment {return PixelPartyFragment.newInstance(PixelType.Party)
    }
}
