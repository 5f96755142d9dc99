/*
 * Drives the lamp control panel through Robolectric and checks what it shows and which frames it
 * sends. Each test builds the main activity with Panel.withLamps, opens a lamp or group panel with
 * Panel.open, switches tabs and presses views. It then reads back either view state or the last
 * frame that Panel.last reports for a code. The panel and the harness are closed after every test,
 * the panel first.
 */
package com.teltavo.mesh.lishuai

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jaygoo.widget.RangeSeekBar
import com.teltavo.mesh.lishuai.AppHarness.popup
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.ui.page.control.RGBWTFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules the panel jobs rest on: what the product sets, which tab opens, page-two frames, kept presets. */
@RunWith(RobolectricTestRunner::class)
class PanelRulesTest {
    /**
     * JUnit runs this after every test, including failed ones, so no panel or harness state
     * carries into the next test.
     */
    @After
    fun close() { Panel.close(); AppHarness.tearDown() }

    /**
     * Reads a RangeSeekBar's two thumbs as [min, max]. Each value is cut to Int by toInt, so a
     * comparison such as listOf(27, 65) ignores any fractional part.
     */
    private fun bar(v: View, id: Int) = v.findViewById<RangeSeekBar>(id).let { listOf(it.minProgress.toInt(), it.maxProgress.toInt()) }

    @Test
    fun productSetsCctRangePresetsAndRows() {
        val main = Panel.withLamps(3)
        // Lamp 0 opens on its default page, where the CCT bar range, the three CCT preset labels
        // and the G/M row come from this lamp's product.
        var c = Panel.open(main, 0)
        var v = c.showFragment!!.requireView()
        assertEquals(listOf(27, 65), bar(v, R.id.sbCCT))
        assertEquals(listOf("3200K", "4500K", "5600K"), listOf(R.id.tvCCT1, R.id.tvCCT2, R.id.tvCCT3).map { Panel.text(v, it) })
        assertTrue(v.findViewById<View>(R.id.layoutGN).isShown)
        Panel.tab(c, "FX")
        // The FX tab builds a different fragment, and it must carry the same CCT range as the
        // first page.
        assertEquals(listOf(27, 65), bar(c.showFragment!!.requireView(), R.id.sbCCT))
        Panel.back(main)
        // product B shows no G/M
        c = Panel.open(main, 2)
        v = c.showFragment!!.requireView()
        // Both rows are checked, so a hidden G/M row cannot pass merely because the whole white
        // section is hidden.
        assertTrue(v.findViewById<View>(R.id.layoutCCT).isShown)
        assertTrue(!v.findViewById<View>(R.id.layoutGN).isShown)
    }

    @Test
    fun lampModeOrGroupsLastPagePicksTheTab() {
        val main = Panel.withLamps(3)
        var c = Panel.open(main, 0)
        Panel.tab(c, "RGBWT")
        // Moves seekbarB so the lamp is left with a change made on the RGBWT tab. Reopening lamp 0
        // must then land on RGBWT again rather than on the default page.
        Panel.slide(c.showFragment!!.requireView().findViewById(R.id.seekbarB), 70)
        Panel.back(main)
        assertTrue(Panel.open(main, 0).showFragment is RGBWTFragment)
        Panel.back(main)
        // a group asks no lamp: it opens where it was left, on the pixel tab at the effect played last
        row(main.findViewById(R.id.rvDev), 2).findViewById<View>(R.id.ivCheck).performClick()
        main.findViewById<View>(R.id.btnConnect).performClick(); Panel.confirm("Strip")
        Panel.later(1000)
        c = Panel.open(main, 1, groups = true)
        Panel.tab(c, "Pixel")
        Panel.tab(c, "Meteor", R.id.tabLayoutPixel)
        val meteor = c.showFragment
        // Playing Meteor makes it the effect played last. Aurora is selected afterwards but never
        // played.
        meteor!!.requireView().findViewById<View>(R.id.imgPlayer).performClick()
        Panel.tab(c, "Aurora", R.id.tabLayoutPixel)
        Panel.back(main)
        c = Panel.open(main, 1, groups = true)
        // Position 3 is where the Pixel tab sat when the group panel was left.
        assertEquals(3, c.requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
        // This is an identity check, not a type check: the reopened panel must show the very
        // Meteor fragment captured above, not Aurora and not a fresh Meteor.
        assertTrue(c.showFragment === meteor)
    }

    @Test
    fun pageTwoFramesOfEffectsAndPixels() {
        val main = Panel.withLamps(3)
        var c = Panel.open(main, 0)
        Panel.tab(c, "FX")
        Panel.tab(c, "Breathing", R.id.tabLayoutEffect)
        var v = c.showFragment!!.requireView()
        // speed: the bar takes the popup's 0..9, so plus at 9 sends no 10
        v.findViewById<View>(R.id.tvProgressSpeed).performClick(); Panel.num(9)
        v.findViewById<View>(R.id.imgPlusSpeed).performClick()
        assertEquals("09", Panel.last(3, EffectType.Breathing.codes[0].toInt()).substring(6, 8))
        // white: cct and G/M (the popup's -30 goes out as 70, like the slider's)
        v.findViewById<View>(R.id.tvModel1).performClick()
        // sbCCT goes to 50 and G/M gets -30 through its popup, and both values land in the 0x33
        // frame read next.
        Panel.slide(v.findViewById(R.id.sbCCT), 50)
        v.findViewById<View>(R.id.tvProgressGN).performClick(); Panel.num(-30)
        assertEquals("3300324600000000", Panel.last(3, 0x33))
        // colour: hue and saturation
        v.findViewById<View>(R.id.tvModel2).performClick()
        // The same 0x33 code is read again, now after tvModel2 switched the page to colour.
        v.findViewById<View>(R.id.tvHue).performClick(); Panel.num(300)
        assertEquals("3301012C00000000", Panel.last(3, 0x33))
        Panel.back(main)
        c = Panel.open(main, 2)
        Panel.tab(c, "Pixel")
        // change colour: the count goes with page one, a swatch with its own index on page two
        Panel.tab(c, "Change Color", R.id.tabLayoutPixel)
        v = c.showFragment!!.requireView()
        // Two presses raise the colour count, then lightness is set to 40, and the 0x6D frame is
        // checked with both in place.
        v.findViewById<View>(R.id.imgPlusColorCount).performClick()
        v.findViewById<View>(R.id.imgPlusColorCount).performClick()
        Panel.slide(v.findViewById(R.id.sbLightness), 40)
        assertEquals("6D00280003000000", Panel.last(5, 0x6D))
        // Opens swatch 3's colour popup. Each later(200) waits for the popup to show or close, and
        // popup() returns whichever popup is on top at that moment.
        v.findViewById<View>(R.id.cvColor3).performClick(); Panel.later(200)
        popup().findViewById<View>(R.id.tvModel2).performClick()
        Panel.slide(popup().findViewById(R.id.sbHue), 90)
        popup().findViewById<View>(R.id.btnConfirm).performClick(); Panel.later(200)
        assertEquals("6E0201005A000000", Panel.last(5, 0x6E))
        // two moves: with two groups the direction moves from byte 6 to byte 7
        Panel.tab(c, "Two Move", R.id.tabLayoutPixel)
        v = c.showFragment!!.requireView()
        v.findViewById<View>(R.id.tvRight).performClick()
        // substring(12, 14) is byte 6, counting from 0. With one group, tvRight sets that byte to
        // 01.
        assertEquals("01", Panel.last(5, 0x64).substring(12, 14))
        v.findViewById<View>(R.id.tvGroupRight).performClick()
        // After tvGroupRight the two direction buttons take the labels Interlace and Rebound.
        assertEquals(listOf("Interlace", "Rebound"), listOf(Panel.text(v, R.id.tvLeft), Panel.text(v, R.id.tvRight)))
        // The twelve swatch ids are looked up by the names cvColor1 to cvColor12 through resId,
        // and only four of them may be shown.
        assertEquals(4, (1..12).count { v.findViewById<View>(resId("cvColor$it")).isShown })
        // Joins bytes 4 and 6 (hex chars 8 and 9, then 12 and 13) so both are checked in one
        // assertion.
        assertEquals("0100", Panel.last(5, 0x64).let { it.substring(8, 10) + it.substring(12, 14) })
        v.findViewById<View>(R.id.tvLeft).performClick()
        // substring(14, 16) is byte 7, which now carries the direction picked with tvLeft.
        assertEquals("00", Panel.last(5, 0x64).substring(14, 16))
    }

    /**
     * Resolves a view id from its resource name in the app package, for ids whose names are built
     * at run time.
     */
    private fun resId(name: String) = RuntimeEnvironment.getApplication().resources.getIdentifier(name, "id", RuntimeEnvironment.getApplication().packageName)

    @Test
    fun presetsAreKeptAcrossAStartAndRestored() {
        var main = Panel.withLamps(1)
        var c = Panel.open(main, 0)
        Panel.tab(c, "Color")
        var v = c.showFragment!!.requireView()
        v.findViewById<View>(R.id.tvHue).performClick(); Panel.num(120)
        Panel.slide(v.findViewById(R.id.seekbarSat), 60)
        Panel.slide(v.findViewById(R.id.sbLightness), 30)
        // A long press stores the current values in preset 3. The short press after the restart
        // must bring them back.
        v.findViewById<View>(R.id.preset3).performLongClick()
        Panel.tab(c, "RGBWT")
        v = c.showFragment!!.requireView()
        Panel.slide(v.findViewById(R.id.seekbarG), 90)
        v.findViewById<View>(R.id.preset5).performLongClick()
        Panel.tab(c, "FX")
        Panel.tab(c, "Twinkle", R.id.tabLayoutEffect)
        v = c.showFragment!!.requireView()
        v.findViewById<View>(R.id.tvModel2).performClick()
        v.findViewById<View>(R.id.tvHue).performClick(); Panel.num(200)
        v.findViewById<View>(R.id.tvProgressSat).performClick(); Panel.num(80)
        v.findViewById<View>(R.id.preset1).performLongClick()
        // the workspace closed and opened again: the panel is built anew from what was kept
        main.findViewById<View>(R.id.ivMenu).performClick()
        AppHarness.mainController.pause().stop().destroy()
        val spaces = AppHarness.launched.get().findViewById<RecyclerView>(R.id.rvWorkSpace)
        // Finds the Work Space row by its text rather than by its position. first throws if no row
        // has that text.
        row(spaces, (0 until spaces.adapter!!.itemCount).first { texts(row(spaces, it)).contains("Work Space") }).performClick()
        // Builds the next MainActivity from the intent that the row click started, so it opens as
        // that click requested.
        AppHarness.mainController = Robolectric.buildActivity(MainActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        main = AppHarness.mainController.get()
        // Gives the new activity 1.5 s to load the kept workspace before a panel is opened.
        Panel.later(1500)
        c = Panel.open(main, 0)
        Panel.tab(c, "Color")
        // The 0x11 frame must carry the hue, saturation and lightness saved into preset 3 before
        // the restart.
        c.showFragment!!.requireView().findViewById<View>(R.id.preset3).performClick()
        assertEquals("1100783C001E0000", Panel.last(3, 0x11))
        Panel.tab(c, "RGBWT")
        c.showFragment!!.requireView().findViewById<View>(R.id.preset5).performClick()
        // Only the first four bytes (8 hex chars) of the RGBWT frame are compared.
        assertEquals("12005A00", Panel.last(3, 0x12).substring(0, 8))
        Panel.tab(c, "FX")
        Panel.tab(c, "Explosion", R.id.tabLayoutEffect)
        v = c.showFragment!!.requireView()
        // Explosion never had a preset saved on it. Choosing tvModel2 puts it on the colour page,
        // where the preset saved from Twinkle must apply.
        v.findViewById<View>(R.id.tvModel2).performClick()
        v.findViewById<View>(R.id.preset1).performClick()   // one list for every effect page
        assertEquals("440100C850000000", Panel.last(3, 0x44))
    }
}
