/*
 * Shows the logged-in user's nickname, email and avatar once the presenter returns them, and
 * offers logout. Both logout and an unauthorized response open the login screen and finish this
 * activity, so this activity does not stay on the back stack.
 */
package com.teltavo.mesh.lishuai.ui.page.person

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.entity.UserBean
import com.teltavo.mesh.lishuai.mvp.i.IPerson
import com.teltavo.mesh.lishuai.mvp.p.PersonPresenter
import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.GlideUtils
import kotlinx.android.synthetic.main.activity_persion.*

class PersonActivity : BaseActivity<IPerson, PersonPresenter>(), IPerson {
    override fun setLayoutId(): Int {
        return R.layout.activity_persion
    }

    override fun initPresenter(): PersonPresenter {
        return PersonPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
        // The result arrives in onUserInfo, or the presenter calls unauthorized instead.
        mPresenter.getUserInfo()
        btnConfirm.setOnClickListener {
            // Clears the stored login before the login screen opens.
            AccountUtil.instance.logout()
            ActivityUtils.startActivity(LoginActivity::class.java)
            finish()
        }
    }

    override fun onUserInfo(userBean: UserBean) {
        tvName.text = userBean.nickName
        tvAccount.text = userBean.email
        GlideUtils.loadServer(mContext(), imgHeader, userBean.avater)
    }

    override fun unauthorized() {
        ActivityUtils.startActivity(LoginActivity::class.java)
        finish()
    }

}
