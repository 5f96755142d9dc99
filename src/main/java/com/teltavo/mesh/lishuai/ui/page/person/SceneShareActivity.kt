/*
 * Shows the scene share layout with an about presenter attached and sets up nothing once the
 * layout is ready.
 */
package com.teltavo.mesh.lishuai.ui.page.person

import android.os.Bundle

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.mvp.i.IAbout
import com.teltavo.mesh.lishuai.mvp.p.AboutPresenter

class SceneShareActivity : BaseActivity<IAbout, AboutPresenter>(), IAbout {

    override fun setLayoutId(): Int {
        return R.layout.activity_scene_share
    }

    override fun initPresenter(): AboutPresenter? {
        return AboutPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
    }
}
