/*
 * Supplies a new, empty list of preset color strings on each call.
 */
package com.teltavo.mesh.lishuai.ui.page.control.pixel

internal object PresetColorsFactory : () -> List<String> {
    override fun invoke(): List<String> = ArrayList()
}
