/*
 * Base screen that ties a presenter, bus registration and one reusable loading dialog to the
 * activity lifecycle, and sends every BaseView message kind to the same short toast. What onCreate
 * sets up (presenter attachment, bus registration) onDestroy undoes, and it also dismisses the
 * dialog before the window goes away.
 */
package com.teltavo.mesh.lishuai.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.teltavo.mesh.lishuai.ui.LoadingDialog
import com.teltavo.mesh.lishuai.util.BusProvider
import com.teltavo.mesh.lishuai.util.ToastUtil

/**
 * Screen with a presenter: the layout is set from setLayoutId(), mPresenter from initPresenter() is
 * attached to this screen, then initLayoutAfter() runs. With isGetOnBus() true the screen receives
 * bus events (@Subscribe) from creation to destruction.
 */
abstract class BaseActivity<V : BaseView, T : BasePresenter<V>> : AppCompatActivity(), BaseView {

    /**
     * Left unset when initPresenter() returns null; reading it then throws, which is why onDestroy
     * checks isInitialized first.
     */
    lateinit var mPresenter: T

    /**
     * Created on the first showProgress and reused afterwards, so repeated calls update one dialog
     * instead of stacking new ones.
     */
    private var mLoading: LoadingDialog? = null

    abstract fun setLayoutId(): Int

    abstract fun initPresenter(): T?

    abstract fun initLayoutAfter(savedInstanceState: Bundle?)

    open fun isGetOnBus(): Boolean = false

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initPresenter()?.let {
            mPresenter = it
            // Subclasses must implement V themselves; the cast is unchecked, so a mismatch is not
            // caught here.
            it.attachView(this as V)
        }
        // Registered before initLayoutAfter, so events posted during setup already reach this
        // screen.
        if (isGetOnBus()) BusProvider.getBus().register(this)
        initLayoutAfter(savedInstanceState)
    }

    override fun onDestroy() {
        if (isGetOnBus()) BusProvider.getBus().unregister(this)
        if (::mPresenter.isInitialized) mPresenter.detachView()
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        hintProgress()
        super.onDestroy()
    }

    override fun mContext(): Context = this

    override fun showToast(msg: String) = ToastUtil.showShort(msg)

    override fun showSuccess(str: String) = showToast(str)

    override fun showInfo(msg: String) = showToast(msg)

    override fun showErr(msg: String) = showToast(msg)

    override fun showWrong(wrong: String) = showToast(wrong)

    override fun showProgress(msg: String) {
        val loading = mLoading ?: LoadingDialog(this).also { mLoading = it }
        if (!loading.isShowing) loading.show()
        // The text is set on every call, so calling again while the dialog is showing only changes
        // its message.
        loading.setTxtInfo(msg)
    }

    override fun hintProgress() {
        // Does nothing when no dialog was ever created or it is already hidden.
        mLoading?.takeIf { it.isShowing }?.dismiss()
    }
}
