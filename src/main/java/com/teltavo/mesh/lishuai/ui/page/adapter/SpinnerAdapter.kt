package com.teltavo.mesh.lishuai.ui.page.adapter

/**
 * Options of the bottom drop-down (PopupSpinner): the "more" menu's text rows, a little tighter.
 */
class SpinnerAdapter : MoreMenuAdapter(12, 15f)
