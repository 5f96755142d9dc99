/*
 * Data class holding a mutable tab index, so instances compare by value.
 */
package com.teltavo.mesh.lishuai.entity.event

data class HomeTabChangeEvent(var tabIndex: Int)
