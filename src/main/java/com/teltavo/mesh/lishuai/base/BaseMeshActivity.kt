/*
 * Activity base that adds the mesh view contract to BaseActivity, with performed and startScan
 * forwarding to BaseMeshView's default bodies.
 */
package com.teltavo.mesh.lishuai.base

import com.teltavo.mesh.lishuai.mvp.i.BaseMeshView
import com.teltavo.mesh.lishuai.mvp.p.BaseMeshPresenter
import com.telink.ble.mesh.foundation.Event

abstract class BaseMeshActivity<V : BaseMeshView,T : BaseMeshPresenter<V>> : BaseActivity<V,T>(), BaseMeshView {

    override fun performed(event: Event<String>?) {
        super<BaseMeshView>.performed(event)
    }

    override fun startScan() {
        super<BaseMeshView>.startScan()
    }

}
