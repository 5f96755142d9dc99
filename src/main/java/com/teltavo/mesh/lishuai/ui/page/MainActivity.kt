/*
 * Hosts the home screen, swapping a device-list, a control and a console fragment inside flContent
 * behind two tab labels. Each change method hides the other added fragments, adds its own fragment
 * on first use or shows it again, and commits allowing state loss. It then updates mTab, tab
 * selection, labels and the refresh button, and posts a HomeTabChangeEvent. mTab and
 * mConsoleInTask together decide where tab1, tab2 and Back lead: tab 2 is either control or
 * console, and mConsoleInTask records that a console waits behind control. ScanEvent posts drive
 * the rotation of the refresh icon.
 */
package com.teltavo.mesh.lishuai.ui.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.event.HomeTabChangeEvent
import com.teltavo.mesh.lishuai.entity.event.ScanEvent
import com.teltavo.mesh.lishuai.mvp.i.IMain
import com.teltavo.mesh.lishuai.mvp.p.MainPresenter
import com.teltavo.mesh.lishuai.util.BusProvider
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.teltavo.mesh.lishuai.util.ToastUtil
import com.squareup.otto.Subscribe

class MainActivity : BaseActivity<IMain, MainPresenter>(), IMain {

    // devFgm
    private val mFgDevList by lazy { DevFragment() }

    // controlFgm
    private val mFgControl by lazy { ControlFragment() }

    // consoleFgm
    private val mFgConsole by lazy { ConsoleFragment() }

    /**
     * Current tab: -1 before the first switch, 1 for the device list, 2 for either control or
     * console; the switch methods and onBackPressed branch on it.
     */
    private var mTab = -1


    override fun isGetOnBus(): Boolean {
        return true
    }

    /**
     * Set by changeToConsole and cleared by switchTab1; switchTab1 and Back read it to return to
     * the console instead of the device list.
     */
    private var mConsoleInTask = false
    private val mHandler = Handler(Looper.getMainLooper())

    override fun initPresenter(): MainPresenter {
        return MainPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The first switchTab1 runs with mTab at -1 and no control fragment added, so it lands in
     * changeToDevList.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        switchTab1()
        findViewById<TextView>(R.id.tab1).setOnClickListener {
            switchTab1()
        }
        findViewById<TextView>(R.id.tab2).setOnClickListener {
            switchTab2()
        }
        findViewById<ImageView>(R.id.ivRefresh).setOnClickListener {
            // While a mesh scan runs, the search popup is refused with a toast.
            if (MeshUtil.instance.isScan) {
                ToastUtil.showShort(getString(R.string.scanning_hint))
            } else {
                mFgDevList.showSearchPop()
            }
        }
        MeshUtil.instance.autoConnect(false)
    }

    override fun onResume() {
        super.onResume()
        MeshUtil.instance.checkPermission()
        BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
    }

    fun setRefreshBtn(isShow: Boolean) {
        // The icon shows only if requested, the mesh is owned, and the device fragment is on its
        // device list; showRefresh below skips these checks.
        findViewById<ImageView>(R.id.ivRefresh).visibility = if (isShow && BaseApplication.getInstance().mesh.isOwner && mFgDevList.isDevListFgm()) View.VISIBLE else View.GONE
    }

    fun showRefresh() {
        findViewById<ImageView>(R.id.ivRefresh).visibility = View.VISIBLE
    }

    fun changeToDevList() {
        val transaction = supportFragmentManager.beginTransaction()
        // Lookups match the lazily created instances, which live as long as this activity; other
        // fragments are hidden whenever added, even if already hidden.
        val addedConsole = supportFragmentManager.fragments.find {
            it == mFgConsole
        }
        if (addedConsole != null) {
            transaction.hide(mFgConsole)
        }
        val addedControl = supportFragmentManager.fragments.find {
            it == mFgControl
        }
        if (addedControl != null) {
            transaction.hide(mFgControl)
        }
        val addedDevList = supportFragmentManager.fragments.find {
            it == mFgDevList
        }
        if (addedDevList == null) {
            transaction.add(R.id.flContent, mFgDevList, mFgDevList::class.java.simpleName)
        } else {
            transaction.show(mFgDevList)
        }
        // Allowing state loss lets the switch go through after state was saved, but then the
        // change is not kept if the activity is restored.
        transaction.commitAllowingStateLoss()
        findViewById<ImageView>(R.id.ivRefresh).visibility = if (BaseApplication.getInstance().mesh.isOwner && mFgDevList.isDevListFgm()) View.VISIBLE else View.GONE
        val chFm = mFgDevList.childFgm
        // Coming from tab 2 with the scene editor open keeps that editor. Otherwise any child page
        // other than the device list is replaced by it: tapping tab1 while already on tab 1 with a
        // scene editor open goes back to the list.
        if (mTab != 1 && chFm is SceneEditFragment) {

        } else {
            if (mFgDevList.isAdded && chFm != null && chFm !is DevListFragment) {
                mFgDevList.goToDevList()
                showRefresh()
            }
        }
        mTab = 1
        findViewById<TextView>(R.id.tab1).isSelected = true
        findViewById<TextView>(R.id.tab2).isSelected = false
        // Showing the device list persists the mesh and clears the application's current control.
        BaseApplication.getInstance().mesh.saveOrUpdate(mContext())
        BaseApplication.getInstance().control = null
        BusProvider.getBus().post(HomeTabChangeEvent(1))
        findViewById<TextView>(R.id.tab2).text = getString(R.string.console)
    }

    /**
     * Re-selecting tab 1 resets to the device list. Otherwise, when control is visible with a
     * console behind it, tab1 returns to the console. Either way mConsoleInTask ends false, so the
     * flag that changeToConsole just set is cleared again.
     */
    fun switchTab1() {
        if (mTab == 1) {
            changeToDevList()
            return
        }
        val addedControl = supportFragmentManager.fragments.find {
            it == mFgControl

        }
        if (addedControl != null && mFgControl.isVisible && mConsoleInTask) {
            changeToConsole()
            mConsoleInTask = false
        } else {
            changeToDevList()
            mConsoleInTask = false
        }
    }

    //tab2根据当前标签文字切换到控制或控制台
    fun switchTab2() {
        if (mTab == 2) {
            return
        }
        // Only changeToControl sets the label to control; changeToDevList and changeToConsole both
        // reset it to console. mConsoleInTask is passed on so an open console stays remembered.
        if (findViewById<TextView>(R.id.tab2).text.toString().trim() == getString(R.string.control))
            changeToControl(mConsoleInTask)
        else
            changeToConsole()
    }

    /**
     * Stores consoleInTask before the early return, so the flag changes even when control is
     * already visible and nothing else happens. With consoleInTask true, tab1 is relabelled
     * console with the control icon, so tab1 and Back lead back to the console.
     */
    fun changeToControl(consoleInTask: Boolean) {
        mConsoleInTask = consoleInTask
        val transaction = supportFragmentManager.beginTransaction()
        val existingControl = supportFragmentManager.fragments.find {
            it == mFgControl

        }
        if (existingControl != null && mFgControl.isVisible) {
            // Returning here drops the begun but uncommitted transaction.
            return
        }
        val addedDevList = supportFragmentManager.fragments.find {
            it == mFgDevList
        }
        if (addedDevList != null && mFgDevList.isVisible) {
            transaction.hide(mFgDevList)
        }
        val addedConsole = supportFragmentManager.fragments.find {
            it == mFgConsole

        }
        if (addedConsole != null && mFgConsole.isVisible) {
            transaction.hide(mFgConsole)
        }
        val addedControl = supportFragmentManager.fragments.find {
            it == mFgControl
        }
        if (addedControl == null) {
            transaction.add(R.id.flContent, mFgControl, mFgControl::class.java.simpleName)
        } else {
            transaction.show(mFgControl)
        }
        transaction.commitAllowingStateLoss()
        mTab = 2
        findViewById<ImageView>(R.id.ivRefresh).visibility = View.GONE
        findViewById<TextView>(R.id.tab1).isSelected = false
        findViewById<TextView>(R.id.tab2).isSelected = true
        BusProvider.getBus().post(HomeTabChangeEvent(2))
        findViewById<TextView>(R.id.tab2).text = getString(R.string.control)
        if (mConsoleInTask) {
            findViewById<TextView>(R.id.tab1).text = getString(R.string.console)
            initRes(R.drawable.selector_tab_control, findViewById(R.id.tab1))
        }
    }

    /**
     * Works like changeToControl for the console. It relabels tab1 as the device list and sets
     * mConsoleInTask, which later lets Back from control return here.
     */
    fun changeToConsole() {
        val transaction = supportFragmentManager.beginTransaction()
        val existingConsole = supportFragmentManager.fragments.find {
            it == mFgConsole

        }
        if (existingConsole != null && mFgConsole.isVisible) {
            return
        }
        val addedControl = supportFragmentManager.fragments.find {
            it == mFgControl
        }
        if (addedControl != null && mFgControl.isVisible) {
            transaction.hide(mFgControl)
        }
        val addedDevList = supportFragmentManager.fragments.find {
            it == mFgDevList
        }
        if (addedDevList != null && mFgDevList.isVisible) {
            transaction.hide(mFgDevList)
        }
        val addedConsole = supportFragmentManager.fragments.find {
            it == mFgConsole
        }
        if (addedConsole == null) {
            transaction.add(R.id.flContent, mFgConsole, mFgConsole::class.java.simpleName)
        } else {
            transaction.show(mFgConsole)
        }
        transaction.commitAllowingStateLoss()
        mTab = 2
        findViewById<ImageView>(R.id.ivRefresh).visibility = View.GONE
        findViewById<TextView>(R.id.tab1).isSelected = false
        findViewById<TextView>(R.id.tab2).isSelected = true
        BusProvider.getBus().post(HomeTabChangeEvent(2))
        findViewById<TextView>(R.id.tab2).text = getString(R.string.console)
        findViewById<TextView>(R.id.tab1).text = getString(R.string.device_list)
        initRes(R.drawable.selector_tab_dev_list, findViewById(R.id.tab1))
        mConsoleInTask = true
    }


    /**
     * Leaves the mesh before the base teardown runs, and clears the application's control product
     * afterwards.
     */
    override fun onDestroy() {
        MeshUtil.instance.exitMesh(this)
        super.onDestroy()
        BaseApplication.getInstance().mControlProduct = null
    }

    override fun onBackPressed() {
        // Before any tab has been chosen, with mTab still -1, Back does nothing.
        when (mTab) {
            2 -> {
                //只有当mFgConsole不显示并且允许返回任务时才执行返回console操作, 否则切回设备列表
                val addedConsole = supportFragmentManager.fragments.find {
                    it == mFgConsole
                }
                if (addedConsole != null && !mFgConsole.isVisible && mConsoleInTask) {
                    changeToConsole()
                } else {
                    changeToDevList()
                }
            }
            1 -> {
                // On tab 1 the device fragment handles Back first; only when it returns true does
                // the activity close.
                if (mFgDevList.onBackPressed()) {
                    super.onBackPressed()
                }
            }
            else -> {
            }
        }
    }


    @Subscribe
    fun onMeshStateEvent(event: ScanEvent) {
        if (event.isScan) {
            // Each scan start loads a fresh rotation into rotateAnimation. fillAfter holds the
            // last frame until the scan-end event cancels and clears it.
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animation)
            rotateAnimation?.fillAfter = true
            findViewById<ImageView>(R.id.ivRefresh).startAnimation(rotateAnimation)
        } else {
            rotateAnimation?.cancel()
            findViewById<ImageView>(R.id.ivRefresh).clearAnimation()
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the new icon copies the bounds
     * of the tab's current top drawable (index 1) to keep its size. A missing resource leaves the
     * tab unchanged.
     */
    private fun initRes(drawableRes: Int, textView: TextView) {
        val drawable = ContextCompat.getDrawable(this, drawableRes)
                ?: return
        textView.compoundDrawables[1].bounds ?: return
        drawable.bounds = textView.compoundDrawables[1].bounds
        textView.setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * Current refresh-icon animation, replaced on every scan start and cancelled when scanning
     * stops.
     */
    private var rotateAnimation: Animation? = null

}
