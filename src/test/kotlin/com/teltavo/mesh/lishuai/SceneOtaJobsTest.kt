/*
 * Runs the scene, console and OTA jobs end to end in a workspace of two lamps, then checks a few
 * rules underneath them. Most tests begin with start(), then move through the app with page(),
 * rowClick, top() and confirm(). Each of these helpers idles the looper, so the next lookup sees
 * the result. Lamp state is read back from the harness mesh model, and sent frames from log
 * entries and from MeshService.framesTaken. Every wait is an idleTimed call with a time limit, and
 * AppHarness.tearDown runs after each test.
 */
package com.teltavo.mesh.lishuai

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.teltavo.mesh.lishuai.AppHarness.mesh
import com.teltavo.mesh.lishuai.AppHarness.str
import com.teltavo.mesh.lishuai.AppHarness.idleTimed
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.entity.LSSceneBean
import com.teltavo.mesh.lishuai.ui.page.ConsoleFragment
import com.teltavo.mesh.lishuai.ui.page.DevFragment
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.ui.page.MySceneFragment
import com.teltavo.mesh.lishuai.ui.page.SceneEditFragment
import com.teltavo.mesh.lishuai.ui.page.ota.OtaActivity
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.teltavo.mesh.lishuai.util.OtaManager
import com.telink.ble.mesh.foundation.MeshService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SceneOtaJobsTest {
    @After
    fun tearDown() = AppHarness.tearDown()

    /** Launch, open "Work Space", add two lamps through the scan list; back when both answer polls. */
    private fun start(): MainActivity {
        val main = AppHarness.openWorkspace()
        AppHarness.addLamps(main, 2)
        // If either lamp is still offline after 10 s, the test fails here instead of going on with
        // a half-built workspace.
        assertTrue(idleTimed(10000) { mesh.devices.all { it.isOnline } })
        return main
    }

    /** The page on top inside the device tab (list, My Scene, scene edit). */
    private fun page(main: MainActivity): Fragment =
        main.supportFragmentManager.fragments.filterIsInstance<DevFragment>().first().childFgm!!

    /**
     * Each click is followed by 200 ms of idling, so dialogs and fragment changes have run before
     * the next view lookup.
     */
    private fun View.click(id: Int) { findViewById<View>(id).performClick(); idleTimed(200) }
    /**
     * A child of 0 clicks the whole row, while any other id clicks that view inside the row.
     */
    private fun rowClick(rv: RecyclerView, pos: Int, child: Int = 0) {
        val item = row(rv, pos)
        (if (child == 0) item else item.findViewById(child)).performClick()
        idleTimed(200)
    }
    /**
     * Root view of the most recently shown dialog, so lookups in popups start from it.
     */
    private fun top() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Confirms the popup on top, with [text] typed into its input first when given. */
    private fun confirm(text: String? = null) {
        val root = top()
        // Depth-first walk that collects every EditText under v.
        fun edits(v: View): List<EditText> = if (v is EditText) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { edits(v.getChildAt(it)) } else emptyList()
        // The text goes into the first input found, and first() throws if the popup has none.
        if (text != null) edits(root).first().setText(text)
        val ok = ArrayList<View>()
        // The app's own confirm label is searched first. The system OK label is searched only when
        // that found nothing.
        for (label in listOf(str(R.string.confirm), str(android.R.string.ok)))
            if (ok.isEmpty()) root.findViewsWithText(ok, label, View.FIND_VIEWS_WITH_TEXT)
        // With several matches, the last one in search order is clicked. last() throws when
        // neither label is on screen.
        ok.last().performClick()
        idleTimed(300)
    }

    /** Saves a scene of the given lamp rows from the device list; the app then shows My Scene. */
    private fun saveFromList(main: MainActivity, vararg rows: Int): MySceneFragment {
        // Lamps are checked through each row's ivCheck box, then Create Scene is pressed and the
        // name popup is confirmed empty, which keeps the default name.
        val rv = page(main).requireView().findViewById<RecyclerView>(R.id.rvDev)
        for (r in rows) rowClick(rv, r, R.id.ivCheck)
        page(main).requireView().click(R.id.btnCreateScene)
        confirm()
        assertTrue(idleTimed(3000) { page(main) is MySceneFragment })
        return page(main) as MySceneFragment
    }

    /** Waits until every lamp has reported lightness [l] (status polling). */
    private fun lampsAt(vararg l: Int) = idleTimed(8000) { mesh.devices.map { it.lightness } == l.toList() }

    /** Waits past the app's 2 s hold on local changes until a poll round has reported the lamps, then [cond]. */
    private fun polled(cond: () -> Boolean): Boolean {
        // The first 2.2 s are idled without a condition.
        idleTimed(2200)
        // Only log entries after this mark count, so status replies from before the change cannot
        // satisfy the wait.
        val mark = ShadowLog.getLogs().size
        // Needs at least two statusMessage entries starting with 83, the count of lamps start()
        // adds, and needs cond true at the same moment.
        return idleTimed(15000) { ShadowLog.getLogs().drop(mark).count { it.tag == "statusMessage" && it.msg.startsWith("83") } >= 2 && cond() }
    }

    /** Back from My Scene to the device list (which polls the lamps): [lampsAt]. */
    private fun lampsInList(main: MainActivity, vararg l: Int): Boolean {
        page(main).requireView().click(R.id.ivBack)
        return lampsAt(*l)
    }

    private fun mySceneOf(main: MainActivity): MySceneFragment {
        page(main).requireView().click(R.id.btnMyScene)
        return page(main) as MySceneFragment
    }

    private fun drag(sb: SeekBar, vararg percent: Int) {
        // Gives the bar a fixed 1000 x 80 size so that touch x positions map to progress.
        sb.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY))
        sb.layout(0, 0, 1000, 80)
        val w = 1000 - sb.paddingLeft - sb.paddingRight
        // x = paddingLeft + w * p / 100. For example, with 20 px of padding on each side, w is 960
        // and 30% lands at x 308.
        fun ev(action: Int, p: Int) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, sb.paddingLeft + w * p / 100f, 40f, 0)
        sb.onTouchEvent(ev(MotionEvent.ACTION_DOWN, percent[0]))
        // Sends DOWN at the first percent, a MOVE for every percent including the first, and UP at
        // the last. So 80, 60, 40 sends moves to 80, 60 and 40.
        for (p in percent) sb.onTouchEvent(ev(MotionEvent.ACTION_MOVE, p))
        sb.onTouchEvent(ev(MotionEvent.ACTION_UP, percent.last()))
        idleTimed(100)
    }

    /** The lightness frames (82 hi lo) the lamp at [adr] took. */
    private fun lightnessTaken(adr: Int) = MeshService.getInstance().framesTaken(adr)
        .filter { it[0] == 0x82.toByte() }.map { (it[1].toInt() and 0xff shl 8) or (it[2].toInt() and 0xff) }

    // ---- the jobs ----

    @Test
    fun job41_saveSceneFromDeviceListAndFromMyScene() {
        val main = start()
        val list = page(main).requireView()
        assertFalse(list.findViewById<View>(R.id.btnCreateScene).isEnabled) // nothing checked: no scene
        val my = saveFromList(main, 0, 1)
        // Each scene is rendered as index, name and lamp count, so the first scene has index 1,
        // the default name and both lamps.
        assertEquals(listOf("1 Quickshots1 2"), mesh.scenes.map { "${it.index} ${it.name} ${it.notes.size}" })
        my.requireView().click(R.id.imgAdd)
        val pop = top()
        // Row 1 of the search popup picks the second lamp, Connect closes the popup, and the name
        // popup then takes Evening.
        rowClick(pop.findViewById(R.id.rvSearch), 1)
        pop.click(R.id.tvConnect)
        confirm("Evening")
        assertTrue(idleTimed(3000) { mesh.scenes.size == 2 })
        // single() also asserts that the new scene holds exactly one lamp.
        assertEquals("2 Evening ${mesh.devices[1].adr}", mesh.scenes[1].run { "$index $name ${notes.single().addr}" })
        assertTrue(texts(my.requireView()).containsAll(listOf("Quickshots1", "Evening")))
    }

    @Test
    fun job42_recallSceneAndAllOff() {
        val main = start()
        val my = saveFromList(main, 0, 1)
        my.requireView().click(R.id.tvTurnOff) // all lamps to lightness 0
        assertTrue(lampsInList(main, 0, 0))
        // Clicking the row itself, with child 0, recalls the scene rather than opening its menu.
        rowClick(mySceneOf(main).requireView().findViewById(R.id.rvScene), 0) // recall: the lamps restore the scene
        assertTrue(lampsInList(main, 100, 100))
    }

    @Test
    fun job43_editSceneAddRemoveSaveSaveAs() {
        val main = start()
        // b is the second lamp's address. The scene starts out holding only the first lamp.
        val b = mesh.devices[1].adr
        var my = saveFromList(main, 0)
        rowClick(my.requireView().findViewById(R.id.rvScene), 0, R.id.ivMore)
        top().click(R.id.tvEdit)
        var edit = page(main) as SceneEditFragment
        edit.requireView().click(R.id.btnAdd)
        top().let { rowClick(it.findViewById(R.id.rvSearch), 0); it.click(R.id.tvConnect) } // lamp b
        val rvDev = edit.requireView().findViewById<RecyclerView>(R.id.rvDev)
        rowClick(rvDev, 0, R.id.ivMore)
        top().click(R.id.tvDelDev) // lamp a leaves the scene
        edit.requireView().click(R.id.btnSave)
        assertTrue(idleTimed(3000) { page(main) is MySceneFragment })
        // Both the add and the delete took effect, so the saved scene holds b alone.
        assertEquals(listOf(b), mesh.scenes.single().notes.map { it.addr })
        page(main).requireView().click(R.id.tvTurnOff)
        assertTrue(lampsInList(main, 0, 0))
        my = mySceneOf(main)
        rowClick(my.requireView().findViewById(R.id.rvScene), 0) // only lamp b holds the scene now
        // The first lamp stays at 0 because it is no longer part of the scene.
        assertTrue(lampsInList(main, 0, 100))
        my = mySceneOf(main)
        // save as: a second scene with the same lamps; the first one stays
        rowClick(my.requireView().findViewById(R.id.rvScene), 0, R.id.ivMore)
        top().click(R.id.tvEdit)
        edit = page(main) as SceneEditFragment
        edit.requireView().click(R.id.btnSaveAs)
        confirm("Copy")
        assertTrue(idleTimed(3000) { page(main) is MySceneFragment })
        // Save As created index 2 under the typed name with the same lamp, and scene 1 is
        // unchanged.
        assertEquals(listOf("1 Quickshots1 [$b]", "2 Copy [$b]"), mesh.scenes.map { "${it.index} ${it.name} ${it.notes.map { n -> n.addr }}" })
        // mistake: every lamp removed, then save: nothing is saved and the page stays
        rowClick(page(main).requireView().findViewById(R.id.rvScene), 0, R.id.ivMore)
        top().click(R.id.tvEdit)
        edit = page(main) as SceneEditFragment
        rowClick(edit.requireView().findViewById(R.id.rvDev), 0, R.id.ivMore)
        top().click(R.id.tvDelDev)
        edit.requireView().click(R.id.btnSave)
        assertTrue(page(main) is SceneEditFragment)
        assertEquals(listOf(b), mesh.scenes[0].notes.map { it.addr })
    }

    @Test
    fun job44_renameAndDeleteScene() {
        val main = start()
        val my = saveFromList(main, 0, 1)
        my.requireView().click(R.id.imgAdd)
        // The second scene is confirmed without a name, so it gets the next default name,
        // Quickshots2.
        top().let { rowClick(it.findViewById(R.id.rvSearch), 0); it.click(R.id.tvConnect) }
        confirm()
        assertTrue(idleTimed(3000) { mesh.scenes.size == 2 })
        val rv = my.requireView().findViewById<RecyclerView>(R.id.rvScene)
        rowClick(rv, 0, R.id.ivMore)
        top().click(R.id.tvRename)
        confirm("Party")
        // Rename touches only the first scene's name and keeps its position in the list.
        assertEquals(listOf("Party", "Quickshots2"), mesh.scenes.map { it.name })
        assertTrue(texts(row(rv, 0)).contains("Party"))
        rowClick(rv, 1, R.id.ivMore)
        // In the scene menu, tvDelDev removes the whole scene once the popup is confirmed.
        top().click(R.id.tvDelDev)
        confirm()
        assertEquals(listOf("Party"), mesh.scenes.map { it.name })
        // The on-screen list must shrink along with the model.
        assertEquals(1, rv.adapter!!.itemCount)
    }

    @Test
    fun job45_consolePerLampAndAllLamps() {
        val main = start()
        val v = console(main)
        val rv = v.findViewById<RecyclerView>(R.id.rvDev)
        rowClick(rv, 0, R.id.imgOnOff) // lamp 0 off
        drag(row(rv, 1).findViewById(R.id.seekbar), 30)
        // The lamps are checked only after a poll round following the change, so the values are
        // what the lamps reported.
        assertTrue(polled { !mesh.devices[0].onOff && mesh.devices[1].lightness == 30 })
        idleTimed(500)
        // Row 0 holds the lamp that was switched off.
        assertEquals(listOf(0.5f, 1f), (0..1).map { row(rv, it).findViewById<View>(R.id.layout).alpha }) // the lamp off is dimmed
        val all = v.findViewById<View>(R.id.layout_all)
        all.click(R.id.imgOnOff) // all off (the all switch shows on while any lamp is on)
        assertTrue(polled { mesh.devices.none { it.onOff } })
        all.click(R.id.imgOnOff) // all on
        drag(all.findViewById(R.id.seekbar), 60)
        assertTrue(polled { mesh.devices.all { it.onOff } && mesh.devices.map { it.lightness } == listOf(60, 60) })
        // mistake: a lamp gone offline (the mesh link lost) is refused
        MeshService.getInstance().idle(true)
        idleTimed(300)
        // This tap targets the second lamp, which is still on from the all-on step.
        rowClick(rv, 1, R.id.imgOnOff)
        assertEquals(str(R.string.device_offline), ShadowToast.getTextOfLatestToast())
        assertTrue(mesh.devices[1].onOff) // unchanged
    }

    /** The console tab (tab 2), once its first status round is in. */
    private fun console(main: MainActivity): View {
        main.window.decorView.click(R.id.tab2)
        idleTimed(3000)
        // single() fails if more than one console fragment is attached.
        return main.supportFragmentManager.fragments.filterIsInstance<ConsoleFragment>().single().requireView()
    }

    private fun openOta(main: MainActivity, pos: Int = 0): OtaActivity {
        rowClick(page(main).requireView().findViewById(R.id.rvDev), pos, R.id.ivMore)
        top().click(R.id.tvOta)
        // The OTA page opens as a new activity, taken from the harness as the next one started.
        return AppHarness.next() as OtaActivity
    }

    @Test
    fun job46_otaUpdate() {
        val main = start()
        var ota = openOta(main, 1) // A4:C1:38:01:01:02 already has its model's newest firmware
        // Waits until the lamp's own version has been read and shown.
        assertTrue(idleTimed(8000) { ota.findViewById<TextView>(R.id.tvDevVersion).text.isNotEmpty() })
        assertEquals(listOf("v 2", "v 2"), listOf(R.id.tvVersion, R.id.tvDevVersion).map { ota.findViewById<TextView>(it).text.toString() })
        // When the lamp is up to date, the Update button stays disabled and no prompt dialog
        // appears.
        assertFalse(ota.findViewById<View>(R.id.btnUpdate).isEnabled || ShadowDialog.getLatestDialog()?.isShowing == true)
        ota.finish()
        // On the first pass the download is made to fail and the page is closed. On the second
        // pass it runs to the end.
        for (reachable in listOf(false, true)) { // the download fails once (the cloud out of reach), then works
            ota = openOta(main)
            assertTrue(idleTimed(8000) { ShadowDialog.getLatestDialog()?.isShowing == true && ota.findViewById<TextView>(R.id.tvDevVersion).text.isNotEmpty() })
            assertEquals("v 2", ota.findViewById<TextView>(R.id.tvVersion).text.toString())
            assertEquals("v 1", ota.findViewById<TextView>(R.id.tvDevVersion).text.toString())
            // The cloud address is switched to an unreachable local one before confirming, so the
            // download that confirm starts fails.
            if (!reachable) System.setProperty("cloud.server", "http://127.0.0.1:1/")
            confirm()
            // On the second pass the loop ends right after confirm, so the wait below covers the
            // successful update.
            if (reachable) break
            assertTrue(idleTimed(8000) { ota.findViewById<View>(R.id.imgState).visibility == View.VISIBLE })
            assertEquals(str(R.string.update_failure), ota.findViewById<TextView>(R.id.tvTitle).text.toString())
            AppHarness.server() // back in reach
            ota.finish()
        }
        assertTrue(idleTimed(15000) { ota.findViewById<View>(R.id.imgState).visibility == View.VISIBLE })
        assertEquals(str(R.string.update_success), ota.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Checks that the downloaded image is kept under the app's own storage under the name
        // built from its id.
        assertTrue(File(main.externalCacheDir!!.parentFile, "01_01.bin_ota").isFile) // the download stays in the app's own storage
    }

    // ---- rules ----

    @Test
    fun otaFrames_startPagesAndResultCodes() {
        val main = start()
        var ota = openOta(main)
        idleTimed(8000) { ota.findViewById<TextView>(R.id.tvDevVersion).text.isNotEmpty() }
        confirm()
        idleTimed(15000) { ota.findViewById<View>(R.id.imgState).visibility == View.VISIBLE }
        // Each writeData log entry holds one frame sent to the lamp, as hex.
        val frames = ShadowLog.getLogs().filter { it.tag.startsWith("writeData(") }.map { it.msg }
        val bin = stubs.server.CloudServer.firmware("0101")
        val crc = java.util.zip.CRC32().apply { update(bin) }.value
        // Formats the low four bytes of x in little-endian order, so 4096 gives 00100000.
        val le = { x: Long -> (0..3).joinToString("") { "%02X".format((x shr (8 * it)) and 0xff) } }
        assertEquals("5E01EE", frames[0]) // read version
        assertEquals("5E020101" + le(4096) + le(crc) + "EE", frames[1]) // start: cid, size, crc32
        val pages = frames.filter { it.startsWith("5E03") }
        // The serial sits in hex chars 4 to 7 and runs 0000 to 001F. 32 pages of 128 bytes make
        // 4096, the size sent in the start frame.
        assertEquals((0 until 32).map { "%04X".format(it) }, pages.map { it.substring(4, 8) }) // page serials
        // 4 header bytes plus 128 data bytes plus one trailing byte make 133 bytes, which is 266
        // hex chars.
        assertTrue(pages.all { it.length == 2 * (4 + 128 + 1) })
        assertEquals("5E04EE", frames.last()) // all sent
        // result 01: the lamp's flash stores a bad byte, its CRC check fails
        ota.finish()
        // The finally block clears the property even when an assertion fails, so later steps and
        // tests get a normal lamp.
        System.setProperty("fastble.lamp.corrupt", "true")
        try {
            ota = openOta(main)
            idleTimed(8000) { ota.findViewById<TextView>(R.id.tvDevVersion).text.isNotEmpty() }
            confirm()
            idleTimed(15000) { ota.findViewById<View>(R.id.imgState).visibility == View.VISIBLE }
            assertEquals(str(R.string.update_failure), ota.findViewById<TextView>(R.id.tvTitle).text.toString())
            assertEquals("Error:ErrCrc", ota.findViewById<TextView>(R.id.tvMsg).text.toString())
        } finally {
            System.clearProperty("fastble.lamp.corrupt")
        }
        // result FF: "all pages sent" to a lamp that was never started
        ota.finish()
        ota = openOta(main)
        idleTimed(8000) { ota.findViewById<TextView>(R.id.tvDevVersion).text.isNotEmpty() }
        // Called directly, without confirm, so the lamp receives the end frame with no start frame
        // before it.
        OtaManager.instance.sendPageComplete()
        idleTimed(1000) { ota.findViewById<View>(R.id.imgState).visibility == View.VISIBLE }
        assertEquals("Error:ErrUnknown", ota.findViewById<TextView>(R.id.tvMsg).text.toString())
    }

    @Test
    fun sceneIndex_lastPlusOneAndOneWhenEmpty() {
        AppHarness.openWorkspace()
        val scenes = mesh.scenes
        assertEquals(1, MeshUtil.instance.getNextSceneIndex())
        // After beans built with 1 and 2 are added, the next index is 3.
        scenes.add(LSSceneBean(1, 0))
        scenes.add(LSSceneBean(2, 0))
        assertEquals(3, MeshUtil.instance.getNextSceneIndex())
        scenes.removeAt(0) // a gap below is kept
        // Only the scene with index 2 remains, and 2 + 1 is still 3.
        assertEquals(3, MeshUtil.instance.getNextSceneIndex())
        scenes.clear()
        assertEquals(1, MeshUtil.instance.getNextSceneIndex())
    }

    @Test
    fun consoleSliders_throttleDragsAndSendFinalValueOnRelease() {
        val main = start()
        val v = console(main)
        drag(v.findViewById<View>(R.id.layout_all).findViewById(R.id.seekbar), 80, 60, 40)
        val (a, b) = mesh.devices.map { it.adr }
        // The move to 60 was dropped, so lamp a took only the first move and the final value.
        assertEquals(listOf(80, 40), lightnessTaken(a)) // first move, then the value on release
        drag(row(v.findViewById(R.id.rvDev), 1).findViewById(R.id.seekbar), 20, 50, 70)
        // drop(2) skips the two frames that lamp b took from the all-lamps drag above. What
        // remains must be two frames, ending at 70.
        assertEquals(listOf(2, 70), lightnessTaken(b).drop(2).let { listOf(it.size, it.last()) }) // in a list the drag starts past the touch slop
        // The row drag must not send anything to lamp a.
        assertEquals(listOf(80, 40), lightnessTaken(a))
        assertTrue(polled { mesh.devices.map { it.lightness } == listOf(40, 70) })
    }
}
