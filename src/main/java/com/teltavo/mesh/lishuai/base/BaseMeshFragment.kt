/*
 * Fragment base for mesh screens that runs the onShow hook only when the fragment is both created
 * and the visible tab. onActivityCreated sets isCreate, and it calls onShow right away when a
 * ControlFragment parent reports this fragment as its showFragment. Later tab switches arrive
 * through onTabChange, which calls onShow again when the tab is selected and the fragment is
 * created, and which saves the application's mesh when the tab is left. onDestroyView and onDetach
 * clear isCreate, so selecting a tab whose view is gone does not run onShow.
 */
package com.teltavo.mesh.lishuai.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavo.mesh.lishuai.mvp.i.BaseMeshView
import com.teltavo.mesh.lishuai.mvp.p.BaseMeshPresenter
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.telink.ble.mesh.foundation.Event

abstract class BaseMeshFragment<V : BaseMeshView,T : BaseMeshPresenter<V>> : BaseFragment<V,T>(), BaseMeshView{

    protected var isCreate = false//set once onActivityCreated() has run, cleared when the view is destroyed

    override fun performed(event: Event<String>?) {
        super<BaseMeshView>.performed(event)
    }

    override fun startScan() {
        super<BaseMeshView>.startScan()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        isCreate = true
        //判断当前Fragment的父Fragment
        val parentFrg = parentFragment
        if (parentFrg is ControlFragment) {
            //如果当前Fragment是由ControlFragment加载
            /* 取ControlFragment的showFragment判断当前Fragment是否正在显示（当前tab被选中）
             * 如果正在显示，则执行onShow函数
             * 不显示则不执行onShow函数
             */
            if (parentFrg.showFragment == this) {
                onShow()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        isCreate = false
    }

    override fun onDestroyView() {
        super.onDestroyView()

        isCreate = false
    }

    /**
     * tab has changed
     */
    open fun onTabChange(isShow: Boolean) {//if selected?
        // Leaving a tab saves the mesh even if the view was never created. Selecting a tab before
        // onActivityCreated does nothing here, because onActivityCreated covers that case.
        if (isShow) {
            if (isCreate) {
                onShow()//onShow
            }

        } else {
            //save Mesh to DB
            BaseApplication.getInstance().mesh.saveOrUpdate(BaseApplication.getInstance())
        }
    }
}
