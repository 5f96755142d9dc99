/*
 * Registers an account in two steps. First it requests a verification code for the entered
 * account. Then it submits the account, password, code and the uuid that the code request
 * returned. A successful code request stores that uuid and starts a countdown that disables the
 * verify button; the countdown is disposed when the activity is destroyed.
 */
package com.teltavo.mesh.lishuai.ui.page.person

import android.os.Bundle
import android.text.TextUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.mvp.i.IRegister
import com.teltavo.mesh.lishuai.mvp.p.RegisterPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_regsiter.*
import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity<IRegister, RegisterPresenter>(), IRegister {

    /**
     * Number of one-second countdown ticks.
     */
    private val TOTAL_TIME = 120L
    private var mTimer: Disposable? = null
    /**
     * Empty until getCodeSuccess runs; confirm does nothing while it is empty.
     */
    private var mUUID = ""

    override fun setLayoutId(): Int {
        return R.layout.activity_regsiter
    }

    override fun initPresenter(): RegisterPresenter {
        return RegisterPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
        btnVerify.setOnClickListener {
            val account: String = edtAccount.text.toString()
            if (TextUtils.isEmpty(account)
            ) {
                return@setOnClickListener
            }
            mPresenter.getCode(account)
        }
        // An empty field, or a missing uuid, makes the tap return without any message.
        btnConfirm.setOnClickListener {
            val account: String = edtAccount.text.toString()
            val password: String = edtPassword.text.toString()
            val verify: String = edtVerify.text.toString()
            if (TextUtils.isEmpty(account)
            ) {
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(password)) {
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mUUID)) {
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(verify)) {
                return@setOnClickListener
            }
            mPresenter.register(account, password, mUUID, verify)
        }
    }

    override fun getCodeSuccess(uuid: String) {
        mUUID = uuid
        // Cancels any running countdown, so a second successful request restarts it instead of
        // leaving two timers writing to the button.
        mTimer?.let { it.dispose() }
        // Emits 0 to 119, the first at once and then one per second, so the label reads (120s)
        // down to (1s). Completion then restores the label and re-enables the button.
        mTimer = Observable.intervalRange(0, TOTAL_TIME, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                btnVerify.isEnabled = false
                btnVerify.text = String.format("(%ss)", TOTAL_TIME - it)
            }.doOnComplete {
                btnVerify.text = mContext().getString(R.string.get_verify_code)
                btnVerify.isEnabled = true
            }.subscribe()
    }

    override fun registerSuccess() {
        showToast(getString(R.string.hint_register_success))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so it no longer touches views after the activity is destroyed.
        mTimer?.let { it.dispose() }
    }

}
