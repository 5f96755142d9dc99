/*
 * Presenter for an IDevList view, built on BaseMeshPresenter with one private time field.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.mvp.i.IDevList

class DevListPresenter : BaseMeshPresenter<IDevList>() {
    private var lastTime = 0L

}
