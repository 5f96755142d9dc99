/*
 * Shows the installed app's name and version name on the about screen; the back button finishes
 * the activity.
 */
package com.teltavo.mesh.lishuai.ui.page.person

import android.os.Bundle
import com.blankj.utilcode.util.AppUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.mvp.i.IAbout
import com.teltavo.mesh.lishuai.mvp.p.AboutPresenter
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity<IAbout, AboutPresenter>(), IAbout {
    override fun setLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initPresenter(): AboutPresenter {
        return AboutPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
        // Two spaces and a "V" sit between the two parts, so version name 1.2.0 yields the app
        // name followed by "  V1.2.0".
        val version =
            String.format("%s  V%s", AppUtils.getAppName(), AppUtils.getAppVersionName())
        tvVersion.text = version
    }

}
