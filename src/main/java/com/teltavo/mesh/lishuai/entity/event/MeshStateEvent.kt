/*
 * Data class with one read-only Boolean, so equal states compare equal.
 */
package com.teltavo.mesh.lishuai.entity.event

data class MeshStateEvent(val state: Boolean)
