package com.teltavo.mesh.lishuai.ui.widget

import com.chad.library.adapter.base.BaseNodeAdapter

/**
 * Common base of the app's node (tree) lists; subclasses add their providers and pick the item
 * type.
 */
abstract class MyBaseNodeAdapter : BaseNodeAdapter()
