/*
 * Singleton factory that returns a new GroupSceneAdapter on each call.
 */
package com.teltavo.mesh.lishuai.ui.page

import com.teltavo.mesh.lishuai.ui.page.adapter.GroupSceneAdapter

internal object GroupSceneAdapterFactory : () -> GroupSceneAdapter {
    override fun invoke() = GroupSceneAdapter()
}
