/*
 * Hosts the device area: on layout, it places a single lazily created DevListFragment in the
 * flContent container. Other child pages can later be stacked above it on the child back stack.
 * The search popup and hidden-state changes are forwarded to that list page. The back-press and
 * goToDevList methods pop that stack, and isDevListFgm and childFgm report which page currently
 * fills the container.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseMeshFragment
import com.teltavo.mesh.lishuai.mvp.i.IDevList
import com.teltavo.mesh.lishuai.mvp.p.DevListPresenter

class  DevFragment : BaseMeshFragment<IDevList, DevListPresenter>(), IDevList {
    /**
     * The lazy delegate creates the instance once and reuses it, so forwarded calls reach the page
     * that initLayoutAfter placed in the container.
     */
    private val mFgDevList: DevListFragment by lazy { DevListFragment() }
    override fun initPresenter(): DevListPresenter {
        return DevListPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_dev
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        childFragmentManager.beginTransaction().apply {
            replace(R.id.flContent, mFgDevList, DevListFragment::class.java.simpleName)
            // This commit still runs after the host state has been saved, but the change may then
            // be lost on restore.
            commitAllowingStateLoss()
        }
    }

    fun showSearchPop() {
        mFgDevList.showSearchPop()
    }

    fun isDevListFgm(): Boolean {
        if (!isAdded) {
            return true
        }
        // When the fragment is not added, or the container is empty, the list page is assumed.
        val fragment = childFragmentManager.findFragmentById(R.id.flContent) ?: return true
        return fragment is DevListFragment
    }

    val childFgm: Fragment? get() {
        if (!isAdded) {
            return null
        }
        return childFragmentManager.findFragmentById(R.id.flContent)
    }




    fun goToDevList(){
        // A null name with the INCLUSIVE flag pops every child back-stack entry, leaving the list
        // page.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mFgDevList.onHiddenChanged(hidden)

    }

    // Returns false when a child page was popped, true when nothing was handled here
    fun onBackPressed(): Boolean {
        if (childFragmentManager.backStackEntryCount < 1) {
            return true
        }
        val fragment = childFragmentManager.findFragmentById(R.id.flContent) ?: return true
        if (fragment is MySceneFragment) {
            (activity as MainActivity).showRefresh()
        } else {
            (activity as MainActivity).setRefreshBtn(true)
        }
        childFragmentManager.popBackStack()
        return false
    }



}
