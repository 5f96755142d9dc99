/*
 * Presenter for an IControlView; it inherits all behaviour from BaseMeshPresenter.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.mvp.i.IControlView

class ControlPresenter : BaseMeshPresenter<IControlView>() {
}
