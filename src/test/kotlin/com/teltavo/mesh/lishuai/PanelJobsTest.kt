package com.teltavo.mesh.lishuai

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.google.android.material.tabs.TabLayout
import com.teltavo.mesh.lishuai.AppHarness.idle
import com.teltavo.mesh.lishuai.AppHarness.idleTimed
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.telink.ble.mesh.foundation.MeshService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PanelJobsTest {
    @Test
    fun explore() {
        val main = AppHarness.openWorkspace()
        AppHarness.addLamps(main, 3)
        val mesh = BaseApplication.getInstance().mesh
        println("devices=${mesh.devices.map { it.meshAddress.toString() + ":" + it.isOnline + ":" + it.product?.key }}")
        idleTimed(1500)
        val rv = main.findViewById<RecyclerView>(R.id.rvDev)
        AppHarness.row(rv, 0).findViewById<View>(R.id.ivControl).performClick()
        idleTimed(2500)
        val control = main.supportFragmentManager.findFragmentByTag("ControlFragment") as ControlFragment
        val tabs = control.requireView().findViewById<TabLayout>(R.id.tabLayout)
        println("tabs=${(0 until tabs.tabCount).map { AppHarness.texts(tabs.getTabAt(it)!!.customView!!) }} sel=${tabs.selectedTabPosition}")
        println("show=${control.showFragment}")
        println("=== ${AppHarness.texts(main.window.decorView)} toast=${ShadowToast.getTextOfLatestToast()}")
        val adr = (BaseApplication.getInstance().control as com.teltavo.mesh.lishuai.entity.mesh.NodeInfo).meshAddress
        println("frames=${MeshService.getInstance().framesTaken(adr).map { ConvertUtils.bytes2HexString(it) }}")
    }
}
