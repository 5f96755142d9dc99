package com.teltavo.mesh.lishuai

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.AppHarness.frames
import com.teltavo.mesh.lishuai.AppHarness.popup
import com.teltavo.mesh.lishuai.AppHarness.str
import com.teltavo.mesh.lishuai.AppHarness.addLamps
import com.teltavo.mesh.lishuai.AppHarness.openWorkspace
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.base.BaseFXFragment
import com.teltavo.mesh.lishuai.ui.page.control.pixel.BasePixelFragment
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.entity.EffectType.*
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.entity.PixelType.*
import com.teltavo.mesh.lishuai.ui.LoadingDialog
import com.teltavo.mesh.lishuai.ui.page.ControlFragment
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.ui.page.control.CCTFragment
import com.teltavo.mesh.lishuai.ui.page.control.ColorFragment
import com.teltavo.mesh.lishuai.ui.page.adapter.ColorPaperAdapter
import com.teltavo.mesh.lishuai.ui.page.control.ColorPaperFragment
import com.teltavo.mesh.lishuai.ui.widget.cameracolor.CameraColorPickerPreview
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Moves on the control panel (ControlFragment and its pages), from the app's start, through its views. */
internal object Panel {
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
    @After
    fun close() { Panel.close(); AppHarness.tearDown() }

    @Test
    fun job33_panelTabsFromProductModeQueryAndMixedGroupRefused() {
        val main = Panel.withLamps(3)
        var c = Panel.open(main, 0)
        assertEquals(listOf("White", "Color", "RGBWT", "FX", "Color Paper", "Real-time Color"), Panel.tabs(c))
        assertTrue(frames(3).contains("0100000000000000"))
        assertTrue(c.showFragment is CCTFragment)
        // the lamp goes over to HSI; opened again, the mode query picks the colour tab
        Panel.tab(c, "Color")
        val color = Panel.page<ColorFragment>(c)
        Panel.slide(color.requireView().findViewById(R.id.seekbarSat), 40)
        Panel.back(main)
        c = Panel.open(main, 0)
        assertTrue(c.showFragment is ColorFragment)
        val shown = c.showFragment as ColorFragment   // its preview at the lamp's saturation
        assertEquals(shown.toColor(shown.mHSIParams.hue, 40, 100), shown.requireView().findViewById<CardView>(R.id.cvColor).cardBackgroundColor.defaultColor)
        assertEquals(1, c.requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        Panel.back(main)
        // product B has the pixel tab
        c = Panel.open(main, 2)
        assertEquals(listOf("White", "Color", "RGBWT", "Pixel", "Color Paper"), Panel.tabs(c))
        Panel.back(main)
        // ALL holds both products: refused
        Panel.open(main, 0, groups = true)
        assertEquals(str(R.string.hint_group_device_different), ShadowToast.getTextOfLatestToast())
        assertTrue(main.findViewById<View>(R.id.rvDev).isShown)
        // a group left without lamps has no product: the demo menus
        row(main.findViewById(R.id.rvDev), 0).findViewById<View>(R.id.ivCheck).performClick()
        main.findViewById<View>(R.id.btnConnect).performClick(); Panel.confirm("Desk")
        Panel.later(1000)
        row(main.findViewById(R.id.rvScene), 1).findViewById<View>(R.id.ivExpand).performClick(); Panel.later(200)
        row(popup().findViewById(R.id.rvSearch), 0).findViewById<View>(R.id.ivDel).performClick(); Panel.confirm()
        Panel.later(1000)
        ShadowDialog.getShownDialogs().last { d -> d.isShowing && d !is LoadingDialog }.cancel()
        c = Panel.open(main, 1, groups = true)
        assertEquals(listOf("White", "HSI", "RGBWT", "FX", "Pixel", "Gel", "Live color"), Panel.tabs(c))
        assertEquals(19, Panel.tabs(c, R.id.tabLayoutEffect).size)
        assertEquals(27, Panel.tabs(c, R.id.tabLayoutPixel).toSet().size)   // each pixel effect has a label of its own
        // each panel's Pixel tab opens its own pixel pages, whatever the panel before showed
        Panel.tab(c, "Pixel"); Panel.tab(c, "Forest", R.id.tabLayoutPixel)
        Panel.back(main)
        for (open in listOf({ Panel.open(main, 2) }, { Panel.open(main, 1, groups = true) })) {
            c = open(); Panel.tab(c, "Pixel")
            assertTrue(c.showFragment is BasePixelFragment<*, *> && c.requireView().findViewById<View>(R.id.tabLayoutPixel).isShown)
            Panel.back(main)
        }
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
        assertEquals(Panel.page<ColorFragment>(c).toColor(90, 40, 100), v.findViewById<CardView>(R.id.cvColor).cardBackgroundColor.defaultColor)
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
        Panel.slide(v.findViewById(R.id.seekbarR), 200)   // R/G/B take 0..255
        Panel.slide(v.findViewById(R.id.seekbarG), 20)
        Panel.slide(v.findViewById(R.id.seekbarW), 10)
        Panel.slide(v.findViewById(R.id.seekbarT), 5)
        Panel.slide(v.findViewById(R.id.sbLightness), 60)
        assertEquals("12C814000A053C00", Panel.last(3, 0x12))
        v.findViewById<View>(R.id.preset1).performLongClick()   // kept
        Panel.slide(v.findViewById(R.id.seekbarColor), 60)   // hue bar: 60° is yellow
        assertEquals("12FFFF000A053C00", Panel.last(3, 0x12))
        v.findViewById<View>(R.id.preset1).performClick()
        assertEquals("12C814000A053C00", Panel.last(3, 0x12))
        v.findViewById<View>(R.id.layoutG).performClick(); Panel.num(100)   // typed G: the preview follows
        assertEquals(Color.rgb(200, 100, 0), v.findViewById<CardView>(R.id.cvColor).cardBackgroundColor.defaultColor)
        v.findViewById<View>(R.id.switchLight).performClick()
        assertEquals("8701000000000000", Panel.last(3, 0x87))
        assertTrue(listOf(R.id.seekbarR, R.id.seekbarW, R.id.seekbarT).none { v.findViewById<View>(it).isEnabled })
        Panel.back(main)
        // opened again: every bar from the lamp's answer
        val again = Panel.open(main, 0).showFragment!!.requireView()
        assertEquals(listOf("200", "100", "0", "10", "5", "60%"), listOf(R.id.tvProgressR, R.id.tvProgressG, R.id.tvProgressB, R.id.tvProgressW,
            R.id.tvProgressT, R.id.tvProgressLightness).map { Panel.text(again, it) })
    }

    @Test
    fun job37_colourGel() {
        val main = Panel.withLamps(1)
        val c = Panel.open(main, 0)
        Panel.tab(c, "Color Paper")
        val v = c.showFragment!!.requireView()
        val rv = v.findViewById<RecyclerView>(R.id.rvPaper)
        fun names() = (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)).first() }
        assertEquals(listOf("Full CTB", "1/2 CTB", "1/4 CTB", "Straw", "Bastard Amber", "Primary Red", "Moss Green", "Lavender"), names())
        Panel.slide(v.findViewById(R.id.sbLightness), 50)
        row(rv, 3).performClick()   // Straw of the 3200K list
        assertEquals("1400320003000000", Panel.last(3, 0x14))
        v.findViewById<View>(R.id.tvCCT).performClick()
        assertEquals("5600K", Panel.text(v, R.id.tvCCT))
        assertEquals("Full CTO", names()[0])
        v.findViewById<View>(R.id.ivSearch).performClick()
        v.findViewById<EditText>(R.id.edtSearch).setText("1/4")
        assertEquals(listOf("1/4 CTO"), names())
        row(rv, 0).performClick()   // its place in the whole 5600K list goes out
        assertEquals("1400320102000000", Panel.last(3, 0x14))
        v.findViewById<EditText>(R.id.edtSearch).setText("Lime")
        assertEquals(0, rv.adapter!!.itemCount)
        v.findViewById<View>(R.id.ivSearch).performClick()
        assertEquals(8, rv.adapter!!.itemCount)
        // the workspace opened again: the lamp's answer (gel) picks the tab, the page shows and sends the lamp's gel
        AppHarness.mainController.pause().stop().destroy()
        val again = openWorkspace().also { Panel.later(1500) }
        val gel = Panel.open(again, 0).showFragment
        assertTrue(gel is ColorPaperFragment)
        val p = gel!!.requireView()
        val papers = p.findViewById<RecyclerView>(R.id.rvPaper)
        assertEquals(listOf("5600K", "50%"), listOf(Panel.text(p, R.id.tvCCT), Panel.text(p, R.id.tvProgressLightness)))
        assertEquals("1/4 CTO", (papers.adapter as ColorPaperAdapter).mSelItem?.name)
        row(papers, 3).performClick()
        assertEquals("1400320103000000", Panel.last(3, 0x14))
    }

    @Test
    fun job38_effectsAll19() {
        val main = Panel.withLamps(1)
        var c = Panel.open(main, 0)
        Panel.tab(c, "FX")
        val names = Panel.tabs(c, R.id.tabLayoutEffect)
        val types = listOf(Pulsing, EffectType.FxFire, TV, Lightning, FaultLight, Paparazzi, SOS, EffectType.Fireworks, Explosion, Breathing,
            Twinkle, ClubLight, CopCar, Candle, EffectType.Party, Fluorescent, Welding, ColorChase, CCTSweep)
        assertEquals(19, names.size)
        var play = true   // a new lamp's effect counts as playing (the stop icon): the first tap stops it
        // Pulsing once more at the end: shown after another effect, it sends both its pages
        for ((i, n) in (names + names[0]).withIndex()) {
            val type = types[i % 19]
            val before = frames(3).size
            Panel.tab(c, n, R.id.tabLayoutEffect)
            val p = c.showFragment as BaseFXFragment<*, *>
            assertEquals(type, p.getEffect())
            Panel.slide(p.requireView().findViewById(R.id.sbLightness), 20 + i)
            p.requireView().findViewById<View>(R.id.imgPlayer).performClick(); play = !play
            Panel.later(100)
            val codes = type.codes.map { "%02X".format(it) }
            val sent = frames(3).drop(before).filterNot { it.startsWith("00") }
            assertTrue("$n $sent", sent.all { f -> f.startsWith("80") || codes.any { f.startsWith(it) } })
            assertEquals(n, "%04X".format(20 + i), Panel.last(3, (type.codes[0].toInt() and 0xFF)).substring(2, 6))
            if (codes.size == 2 && i > 0) assertTrue("$n $sent", sent.any { it.startsWith(codes[1]) })
            assertEquals("$n ${frames(3).drop(before)}", if (play) "8001000000000000" else "8000000000000000", Panel.last(3, 0x80))
        }
        Panel.tab(c, "Party", R.id.tabLayoutEffect)
        val sent = frames(3).size
        c.showFragment!!.requireView().findViewById<RangeSeekBar>(R.id.sbLightness).setProgress(64f); Panel.later(100)
        assertEquals(sent, frames(3).size)   // a bar moved by the app (a rebuild from a status), not by a finger, sends nothing
        Panel.tab(c, "Cop Car", R.id.tabLayoutEffect)
        c.showFragment!!.requireView().findViewById<View>(R.id.tvColorCount).performClick(); Panel.later(200)
        row(popup().findViewById(R.id.rvSpinner), 2).performClick(); Panel.later(200)   // 3 colours
        Panel.tab(c, "Welding", R.id.tabLayoutEffect)
        c.showFragment!!.requireView().findViewById<View>(R.id.tvProgressCCTMin).performClick(); Panel.num(29)
        assertEquals("1D", Panel.last(3, 0x55).substring(10, 12))   // the typed minimum reached the lamp
        Panel.tab(c, "Fault Light", R.id.tabLayoutEffect)
        c.showFragment!!.requireView().findViewById<View>(R.id.tvProgressGN).performClick(); Panel.num(50)
        assertEquals("96", Panel.last(3, 0x38).substring(6, 8))   // G/M 50 as typed (sent + 100)
        Panel.tab(c, "Paparazzi", R.id.tabLayoutEffect)
        c.showFragment!!.requireView().findViewById<View>(R.id.tvPulseCount).performClick(); Panel.later(200)
        row(popup().findViewById(R.id.rvSpinner), 0).performClick(); Panel.later(200)   // 2 pulses
        Panel.tab(c, "Cop Car", R.id.tabLayoutEffect)
        assertEquals("3", Panel.text(c.showFragment!!.requireView(), R.id.tvColorCount))
        Panel.tab(c, "Paparazzi", R.id.tabLayoutEffect)
        assertEquals("2x", Panel.text(c.showFragment!!.requireView(), R.id.tvPulseCount))
        Panel.tab(c, "Candle", R.id.tabLayoutEffect)
        Panel.slide(c.showFragment!!.requireView().findViewById(R.id.sbLightness), 45)
        Panel.back(main)
        // opened again, the lamp's answer (Candle) picks FX and the Candle page, with its lightness
        c = Panel.open(main, 0)
        assertEquals(Candle, (c.showFragment as BaseFXFragment<*, *>).getEffect())
        assertEquals("45%", Panel.text(c.showFragment!!.requireView(), R.id.tvProgressLightness))
        assertEquals(3, c.requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        assertEquals(13, c.requireView().findViewById<TabLayout>(R.id.tabLayoutEffect).selectedTabPosition)
    }

    @Test
    fun job39_pixelEffectsAll27() {
        val main = Panel.withLamps(3)
        var c = Panel.open(main, 2)
        Panel.tab(c, "Pixel")
        val names = Panel.tabs(c, R.id.tabLayoutPixel)
        val types = listOf(Rainbow, Spectrum, PixelType.FxFire, Meteor, Marquee, SingleMove, TwoMove, ThreeMove, ChangeColor,
            Transition, PinballPro, Fuse, Bonfire, Train, Time, Aurora, Shade, Feast, Racing, PixelType.Party, Forest, Snake,
            Brook, StarrySky, PixelType.Fireworks, Game, Pendulum)
        assertEquals(27, names.size)
        for ((i, n) in names.withIndex()) {
            val type = types[i]
            val codes = type.codes.map { "%02X".format(it) }
            val before = frames(5).size
            Panel.tab(c, n, R.id.tabLayoutPixel)
            val v = c.showFragment!!.requireView()
            fun shown(id: Int) = v.findViewById<View>(id)?.takeIf { it.isShown }
            shown(R.id.sbLightness)?.let {
                Panel.slide(it as RangeSeekBar, 20 + i)
                assertEquals(n, codes[0] + "%04X".format(20 + i), Panel.last(5, (type.codes[0].toInt() and 0xFF)).substring(0, 6))
            }
            shown(R.id.tvRight)?.performClick()
            shown(R.id.tvGroupRight)?.let { it.performClick(); assertEquals(n, "01", Panel.last(5, (type.codes[0].toInt() and 0xFF)).substring(8, 10)) }
            shown(R.id.cvColor1)?.let {
                it.performClick(); Panel.later(200)
                popup().findViewById<View>(R.id.tvModel2).performClick()
                Panel.slide(popup().findViewById(R.id.sbHue), 60)
                popup().findViewById<View>(R.id.btnConfirm).performClick(); Panel.later(200)
                assertTrue(n, Panel.last(5, (type.codes[1].toInt() and 0xFF)).contains("01003C"))
            }
            v.findViewById<View>(R.id.imgPlayer).performClick()   // another effect played before: this one starts
            Panel.later(100)
            val sent = frames(5).drop(before).filterNot { it.startsWith("00") }
            assertTrue("$n $sent", sent.all { f -> f.startsWith("80") || codes.any { f.startsWith(it) } })
            assertEquals(n, "8001000000000000", Panel.last(5, 0x80))
        }
        c.showFragment!!.requireView().findViewById<View>(R.id.imgPlayer).performClick(); Panel.later(100)
        assertEquals("8000000000000000", Panel.last(5, 0x80))   // tapped again, it stops
        Panel.tab(c, "Forest", R.id.tabLayoutPixel)
        val forest = c.showFragment!!
        Panel.slide(forest.requireView().findViewById(R.id.sbLightness), 45)
        Panel.back(main)
        // opened again, the lamp's answer (Forest) picks the pixel tab and the Forest page
        c = Panel.open(main, 2)
        assertEquals(3, c.requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        assertEquals(20, c.requireView().findViewById<TabLayout>(R.id.tabLayoutPixel).selectedTabPosition)
        assertTrue(c.showFragment === forest)
        assertEquals("45%", Panel.text(forest.requireView(), R.id.tvProgressLightness))
    }

    @Test
    fun job40_liveColourFromCamera() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val main = Panel.withLamps(1)
        val c = Panel.open(main, 0)
        Panel.tab(c, "Real-time Color"); val live = c.showFragment!!
        Panel.tab(c, "Color Paper")   // left (for the page beside it) before the camera's start: it stays shut
        repeat(10) { Panel.later(300); Thread.sleep(50) }
        assertTrue(live.requireView().findViewById<ViewGroup>(R.id.previewContainer).getChildAt(0) !is CameraColorPickerPreview)
        Panel.tab(c, "Real-time Color")
        var wait = 0 // the preview comes once the camera opens (later on a loaded machine)
        do Panel.later(300) while (wait++ < 40 && c.showFragment?.view?.findViewById<ViewGroup>(R.id.previewContainer)?.getChildAt(0) !is CameraColorPickerPreview)
        val v = c.showFragment!!.requireView()
        val preview = v.findViewById<ViewGroup>(R.id.previewContainer).getChildAt(0) as CameraColorPickerPreview
        val camera = CameraColorPickerPreview::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(preview) as Camera
        Panel.later(200)
        assertEquals("110000640064", Panel.last(3, 0x11).substring(0, 12))   // red until a frame comes
        // a frame whose centre is Y 81, V 208, U 128: rgb(203, 10, 75), hue 339, sat 95, value 79
        val size = camera.parameters.previewSize
        val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) 81 else if (it % 2 == 0) 208.toByte() else 128.toByte() }
        shadowOf(camera).invokePreviewCallback(frame)
        Panel.later(200)
        assertEquals("1101535F004F0000", Panel.last(3, 0x11))
        assertEquals(Color.rgb(203, 10, 75), (v.findViewById<View>(R.id.viewColor).background as ColorDrawable).color)
        v.findViewById<View>(R.id.switchLight).performClick()   // pause: no more sends
        val n = frames(3).size
        Panel.later(500)
        assertEquals(n, frames(3).size)
        Panel.tab(c, "White")
        assertTrue(shadowOf(camera).isReleased)
    }
}
