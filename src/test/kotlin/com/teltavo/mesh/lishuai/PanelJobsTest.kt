package com.teltavo.mesh.lishuai

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.AppHarness.addLamps
import com.teltavo.mesh.lishuai.AppHarness.idle
import com.teltavo.mesh.lishuai.AppHarness.openWorkspace
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.ui.LoadingDialog
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.ui.page.control.CCTFragment
import com.teltavo.mesh.lishuai.ui.page.control.ColorFragment
import com.telink.ble.mesh.foundation.MeshService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Moves on the control panel (ControlFragment and its pages), from the app's start, through its views. */
internal object Panel {
    val mesh get() = BaseApplication.getInstance().mesh

    /** Runs the main looper with its clock moved on [ms] (delayed posts come due), in small steps. */
    fun later(ms: Long = 300) {
        var left = ms
        while (left > 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50))); left -= 50; Thread.sleep(2) }
    }

    fun withLamps(n: Int): MainActivity = openWorkspace().also { addLamps(it, n); later(500) }

    /** Ends the test's activities, so their pages leave the app's event bus before the next test. */
    fun close() {
        AppHarness.mainController.pause().stop().destroy()
        AppHarness.launched.pause().stop().destroy()
    }

    /** Taps the panel icon of row [pos] of the device list (or of the group list with [groups]), waits for the tabs. */
    fun open(main: MainActivity, pos: Int, groups: Boolean = false): ControlFragment {
        row(main.findViewById(if (groups) R.id.rvScene else R.id.rvDev), pos).findViewById<View>(R.id.ivControl).performClick()
        later(300)
        // a lamp's tabs come 1 s after its last status (the "Loading..." progress meanwhile)
        repeat(100) { if (ShadowDialog.getShownDialogs().none { it is LoadingDialog && it.isShowing }) return@repeat; later(100) }
        later(300)
        return main.supportFragmentManager.findFragmentByTag("ControlFragment") as ControlFragment
    }

    /** Back to the device list through the bottom tab. */
    fun back(main: MainActivity) { main.findViewById<View>(R.id.tab1).performClick(); later(300) }

    fun tabs(c: ControlFragment, id: Int = R.id.tabLayout): List<String> {
        val tl = c.requireView().findViewById<TabLayout>(id)
        return (0 until tl.tabCount).map { texts(tl.getTabAt(it)!!.customView!!).joinToString(" ") }
    }

    /** Taps the tab called [name] of the tab row [id]. */
    fun tab(c: ControlFragment, name: String, id: Int = R.id.tabLayout) {
        val tl = c.requireView().findViewById<TabLayout>(id)
        tl.getTabAt(tabs(c, id).indexOf(name))!!.view.performClick()
        later(300)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> page(c: ControlFragment): T = c.showFragment as T

    fun frames(adr: Int) = MeshService.getInstance().framesTaken(adr).map { f -> f.joinToString("") { "%02X".format(it) } }
    /** The last frame of that code the lamp took. */
    fun last(adr: Int, code: Int) = frames(adr).last { it.startsWith("%02X".format(code)) }

    /** Drags the bar's thumb to [value] like a finger, watching the bar, then lets go. */
    fun slide(bar: RangeSeekBar, value: Int) {
        later(50)
        assertTrue("bar not laid out", bar.width > 0)
        val y = bar.height / 2f
        fun touch(action: Int, x: Float) {
            val t = SystemClock.uptimeMillis()
            val e = MotionEvent.obtain(t, t, action, x, y, 0)
            bar.dispatchTouchEvent(e); e.recycle()
        }
        var lo = 0f
        var hi = bar.width.toFloat()
        var x = hi / 2
        touch(MotionEvent.ACTION_DOWN, x)
        repeat(40) {
            val v = Math.round(bar.leftSeekBar.progress)
            if (v == value) return@repeat
            if (v < value) lo = x else hi = x
            x = (lo + hi) / 2
            touch(MotionEvent.ACTION_MOVE, x)
        }
        touch(MotionEvent.ACTION_UP, x)
        assertEquals(value, Math.round(bar.leftSeekBar.progress))
        later(100)
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Types [n] into the number popup on top and presses its confirm button. */
    fun num(n: Int) {
        popup().findViewById<EditText>(R.id.edtNum).setText(n.toString())
        popup().findViewById<View>(R.id.btnConfirm).performClick()
        later(200)
    }

    /** Touches the hue ring at [angle] degrees (clockwise from 3 o'clock) and lets go. */
    fun ring(ring: View, angle: Double) {
        val r = ring.width / 2.0 * 0.8
        val x = (ring.width / 2.0 + r * Math.cos(Math.toRadians(angle))).toFloat()
        val y = (ring.height / 2.0 + r * Math.sin(Math.toRadians(angle))).toFloat()
        for (a in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val t = SystemClock.uptimeMillis()
            MotionEvent.obtain(t, t, a, x, y, 0).also { ring.dispatchTouchEvent(it); it.recycle() }
        }
        later(100)
    }

    /** The popup on top (the loading dialog aside). */
    fun popup(): View = ShadowDialog.getShownDialogs().last { it !is LoadingDialog && it.isShowing }.window!!.decorView

    /** Types [text] (if given) into the popup on top, then presses its OK. */
    fun confirm(text: String? = null) {
        fun all(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } + v else listOf(v)
        val root = popup()
        if (text != null) all(root).filterIsInstance<EditText>().first().setText(text)
        all(root).filterIsInstance<TextView>().last { it.text.toString() == "OK" }.performClick()
        later(200)
    }
}

/** Jobs 33–40: the control panel of a lamp or group, each from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PanelJobsTest {
    private fun str(id: Int) = BaseApplication.getInstance().getString(id)

    @After
    fun close() = Panel.close()

    @Test
    fun job33_panelTabsFromProductModeQueryAndMixedGroupRefused() {
        val main = Panel.withLamps(3)
        var c = Panel.open(main, 0)
        assertEquals(listOf("White", "Color", "RGBWT", "FX", "Color Paper", "Real-time Color"), Panel.tabs(c))
        assertTrue(Panel.frames(3).contains("0100000000000000"))
        assertTrue(c.showFragment is CCTFragment)
        // the lamp goes over to HSI; opened again, the mode query picks the colour tab
        Panel.tab(c, "Color")
        val color = Panel.page<ColorFragment>(c)
        Panel.slide(color.requireView().findViewById(R.id.seekbarSat), 40)
        Panel.back(main)
        c = Panel.open(main, 0)
        assertTrue(c.showFragment is ColorFragment)
        assertEquals(1, c.requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        Panel.back(main)
        // product B has the pixel tab
        c = Panel.open(main, 2)
        assertEquals(listOf("White", "Color", "RGBWT", "Pixel", "Color Paper"), Panel.tabs(c))
        Panel.back(main)
        // ALL holds both products: refused
        Panel.open(main, 0, groups = true)
        assertEquals(str(R.string.hint_group_device_different), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun job34_whiteLight() {
        val main = Panel.withLamps(2)
        // through ALL both lamps go to 4500K at 40%; a lamp's own panel then shows what the lamp answers
        var v = Panel.page<CCTFragment>(Panel.open(main, 0, groups = true)).requireView()
        Panel.slide(v.findViewById(R.id.sbCCT), 45)
        Panel.slide(v.findViewById(R.id.sbLightnessCCT), 40)
        assertEquals("1000282D64000000", Panel.last(4, 0x10))
        Panel.back(main)
        v = Panel.page<CCTFragment>(Panel.open(main, 0)).requireView()
        assertEquals(listOf("4500K", "40%"), listOf(Panel.text(v, R.id.tvProgressCCT), Panel.text(v, R.id.tvProgressLightness)))
        Panel.slide(v.findViewById(R.id.sbLightnessCCT), 30)
        Panel.slide(v.findViewById(R.id.sbGN), -20)
        v.findViewById<View>(R.id.lineTag3).performClick()   // dimmer profile 2
        assertEquals("10001E2D50020000", Panel.last(3, 0x10))
        v.findViewById<View>(R.id.tvCCT1).performClick()   // the product's preset 3200K
        v.findViewById<View>(R.id.tvLightness2).performClick()   // 25%
        assertEquals("1000192050020000", Panel.last(3, 0x10))
        v.findViewById<View>(R.id.tvProgressCCT).performClick(); Panel.num(9000)   // out of 2700..6500: ignored
        Panel.num(5600)
        v.findViewById<View>(R.id.tvProgressGN).performClick(); Panel.num(-30)
        assertEquals("1000193846020000", Panel.last(3, 0x10))
        assertEquals("5600K", Panel.text(v, R.id.tvProgressCCT))
        v.findViewById<View>(R.id.switchLight).performClick()
        assertEquals("8701000000000000", Panel.last(3, 0x87))
        assertEquals("1000282D64000000", Panel.last(4, 0x10))   // the other lamp kept its own
    }

    @Test
    fun job35_hsiColour() {
        val main = Panel.withLamps(1)
        val c = Panel.open(main, 0)
        Panel.tab(c, "Color")
        val v = Panel.page<ColorFragment>(c).requireView()
        Panel.ring(v.findViewById(R.id.colorPickerView), 180.0)   // 9 o'clock: hue 90
        Panel.slide(v.findViewById(R.id.seekbarSat), 40)
        Panel.slide(v.findViewById(R.id.sbLightness), 70)
        assertEquals("11005A2800460000", Panel.last(3, 0x11))
        assertEquals("90°", Panel.text(v, R.id.tvHue))
        v.findViewById<View>(R.id.preset2).performLongClick()   // kept
        v.findViewById<View>(R.id.tvHue).performClick(); Panel.num(200)
        assertEquals("1100C82800460000", Panel.last(3, 0x11))
        v.findViewById<View>(R.id.preset2).performClick()
        assertEquals("11005A2800460000", Panel.last(3, 0x11))
        v.findViewById<View>(R.id.preset1).performClick()   // empty slot: nothing
        assertEquals("11005A2800460000", Panel.last(3, 0x11))
    }

    @Test
    fun job36_rgbwt() {
        val main = Panel.withLamps(1)
        val c = Panel.open(main, 0)
        Panel.tab(c, "RGBWT")
        val v = c.showFragment!!.requireView()
        Panel.slide(v.findViewById(R.id.seekbarR), 80)
        Panel.slide(v.findViewById(R.id.seekbarG), 20)
        Panel.slide(v.findViewById(R.id.seekbarW), 10)
        Panel.slide(v.findViewById(R.id.seekbarT), 5)
        Panel.slide(v.findViewById(R.id.sbLightness), 60)
        assertEquals("12501400 0A053C00".replace(" ", ""), Panel.last(3, 0x12))
        v.findViewById<View>(R.id.preset1).performLongClick()
        Panel.slide(v.findViewById(R.id.seekbarColor), 60)   // hue bar
        println("hue bar: " + Panel.last(3, 0x12))
        v.findViewById<View>(R.id.preset1).performClick()
        assertEquals("125014000A053C00", Panel.last(3, 0x12))
    }

    @Test
    fun job37_colourGel() {
        val main = Panel.withLamps(1)
        val c = Panel.open(main, 0)
        Panel.tab(c, "Color Paper")
        val v = c.showFragment!!.requireView()
        val rv = v.findViewById<RecyclerView>(R.id.rvPaper)
        println("gels: " + (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) })
        row(rv, 3).performClick()
        println("gel: " + Panel.last(3, 0x14))
        v.findViewById<View>(R.id.tvCCT).performClick()
        println("gels: " + (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) })
        v.findViewById<View>(R.id.ivSearch).performClick()
        v.findViewById<EditText>(R.id.edtSearch).setText("CTO")
        println("found: " + (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) })
        row(rv, 1).performClick()
        Panel.slide(v.findViewById(R.id.sbLightness), 50)
        println("gel: " + Panel.last(3, 0x14))
    }
}
