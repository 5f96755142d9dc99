/*
 * Supplies a new, empty mutable list of preset color views on each call for callers to fill.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

import com.teltavo.mesh.lishuai.ui.widget.PresetColorView

internal object PresetViewsFactory : () -> ArrayList<PresetColorView?> {
    override fun invoke(): ArrayList<PresetColorView?> = ArrayList()
}
