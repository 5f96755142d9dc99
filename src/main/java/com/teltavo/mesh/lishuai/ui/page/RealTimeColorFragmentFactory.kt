/*
 * Singleton function object whose invoke builds a fresh RealTimeColorFragment with its no-argument
 * constructor.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.ui.page.control.RealTimeColorFragment

internal object RealTimeColorFragmentFactory : () -> RealTimeColorFragment {
    override fun invoke(): RealTimeColorFragment {
        return RealTimeColorFragment()
    }
}
