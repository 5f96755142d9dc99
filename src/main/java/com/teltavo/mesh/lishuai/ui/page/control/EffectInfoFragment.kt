/*
 * Special-effect control page: it creates a ControlPresenter and inflates fragment_special_effect,
 * but sets up no views or listeners after the layout is built.
 */
package com.teltavo.mesh.lishuai.ui.page.control

import android.os.Bundle
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.mvp.i.IControlView
import com.teltavo.mesh.lishuai.mvp.p.ControlPresenter

class EffectInfoFragment: BaseMeshFragment<IControlView, ControlPresenter>(), IControlView {

    override fun initPresenter(): ControlPresenter = ControlPresenter()

    override fun setLayoutId(): Int = R.layout.fragment_special_effect

    override fun initLayoutAfter(savedInstanceState: Bundle?) {



    }
}
