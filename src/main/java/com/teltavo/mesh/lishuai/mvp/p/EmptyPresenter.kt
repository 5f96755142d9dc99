/*
 * Presenter for an IEmtpy view, built on BasePresenter with one private time field.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.mvp.i.IEmtpy

class EmptyPresenter : BasePresenter<IEmtpy>() {
    private var lastTime = 0L
}
