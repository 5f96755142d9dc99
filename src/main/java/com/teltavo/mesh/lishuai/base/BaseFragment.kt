package com.teltavo.mesh.lishuai.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.teltavo.mesh.lishuai.ui.LoadingDialog
import com.teltavo.mesh.lishuai.util.BusProvider
import com.teltavo.mesh.lishuai.util.ToastUtil

/**
 * Page with a presenter: mPresenter from initPresenter() is attached in onCreate, the view is
 * inflated from setLayoutId() and initLayoutAfter() runs once it exists. With isGetOnBus() true
 * the page receives bus events (@Subscribe) while its view exists.
 */
abstract class BaseFragment<V : BaseView, T : BasePresenter<V>> : Fragment(), BaseView {

    /**
     * The class's simple name; also the key of the page's stored preset colours.
     */
    @JvmField
    val TAG: String = javaClass.simpleName

    lateinit var mPresenter: T

    private var mLoading: LoadingDialog? = null

    fun getTAG(): String = TAG

    abstract fun setLayoutId(): Int

    abstract fun initPresenter(): T?

    abstract fun initLayoutAfter(savedInstanceState: Bundle?)

    open fun isGetOnBus(): Boolean = false

    /**
     * Called when the page comes on screen; nothing by default.
     */
    open fun onShow() {
    }

    /**
     * True while the page is the one on screen: resumed, visible and, inside a pager, the current
     * item.
     */
    @Suppress("DEPRECATION")
    fun isShowed(): Boolean = isResumed && isVisible && userVisibleHint

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()?.let {
            mPresenter = it
            it.attachView(this as V)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isGetOnBus()) BusProvider.getBus().register(this)
        initLayoutAfter(savedInstanceState)
    }

    override fun onDestroyView() {
        if (isGetOnBus()) BusProvider.getBus().unregister(this)
        hintProgress()
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (::mPresenter.isInitialized) mPresenter.detachView()
        super.onDestroy()
    }

    override fun mContext(): Context = requireContext()

    override fun showToast(msg: String) = ToastUtil.showShort(msg)

    override fun showSuccess(str: String) = showToast(str)

    override fun showInfo(msg: String) = showToast(msg)

    override fun showErr(msg: String) = showToast(msg)

    override fun showWrong(wrong: String) = showToast(wrong)

    override fun showProgress(msg: String) {
        val loading = mLoading ?: LoadingDialog(requireActivity()).also { mLoading = it }
        if (!loading.isShowing) loading.show()
        loading.setTxtInfo(msg)
    }

    override fun hintProgress() {
        mLoading?.takeIf { it.isShowing }?.dismiss()
    }
}
