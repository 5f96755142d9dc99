/*
 * Runs a password reset form: the verify button asks the presenter for a code for the typed
 * account, and the presenter answers through getCodeSuccess with a uuid. That uuid is stored and a
 * countdown starts that keeps the button disabled. Confirm sends account, new password, stored
 * uuid and typed code, so a code must be requested first. On resetPwdSuccess a toast is shown and
 * the screen closes; onDestroy disposes the countdown.
 */
package com.teltavo.mesh.lishuai.ui.page.person

import android.os.Bundle
import android.text.TextUtils

import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.model.PersonModel
import com.teltavo.mesh.lishuai.mvp.i.IResetPwd
import com.teltavo.mesh.lishuai.mvp.p.ResetPwdPresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPwdActivity : BaseActivity<IResetPwd, ResetPwdPresenter>(), IResetPwd {


    override fun initPresenter(): ResetPwdPresenter? {
        return ResetPwdPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_reset_password
    }

    private var mTimer: Disposable? = null
    private val mPersonModel: PersonModel by lazy {
        PersonModel()
    }
    // Countdown length in seconds, used both as the tick count and as the base for the
    // remaining-time label.
    private val TOTAL_TIME: Long = 120L
    private var mUUID: String = ""
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }

        btnVerify.setOnClickListener {
            val email = edtAccount.text.toString()
            if (TextUtils.isEmpty(email)) return@setOnClickListener
            mPresenter.getCode(email)
        }

        btnConfirm.setOnClickListener {
            val email = edtAccount.text.toString()
            val pwd = edtPassword.text.toString()
            val verify = edtVerify.text.toString()
            if (TextUtils.isEmpty(email)) return@setOnClickListener

            if (TextUtils.isEmpty(pwd)) return@setOnClickListener

            // mUUID stays empty until getCodeSuccess has run, so confirming without first
            // requesting a code does nothing.
            if (TextUtils.isEmpty(mUUID)) return@setOnClickListener

            if (TextUtils.isEmpty(verify)) return@setOnClickListener
            mPresenter.resetPwd(email, pwd, mUUID, verify)
        }
    }

    override fun getCodeSuccess(uuid: String) {
        mUUID = uuid
        // Disposes any running countdown so a repeat request restarts from the full time instead
        // of two timers writing to the same button.
        mTimer?.dispose()
        mTimer = Observable.intervalRange(0, TOTAL_TIME, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                btnVerify.isEnabled = false
                // it counts up from 0 to 119, so the label shows the remaining seconds, from
                // (120s) on the first tick down to (1s) on the last.
                btnVerify.text = String.format("(%ss)", TOTAL_TIME - it)
            }
            .doOnComplete {
                btnVerify.text = mContext().getString(R.string.get_verify_code)
                btnVerify.isEnabled = true
            }
            .subscribe()
    }

    override fun resetPwdSuccess() {
        showToast(getString(R.string.hint_reset_pwd_success))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mTimer?.dispose()
    }
}
