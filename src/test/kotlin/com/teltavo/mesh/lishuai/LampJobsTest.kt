/*
 * Drives the app under Robolectric from its launch through AppHarness for the device-list jobs:
 * scanning, pairing, renaming, pinning, deleting, groups, lightness, polling, reconnects and the
 * DMX and fan popups. Each test opens the workspace, acts only through views, dialogs and the main
 * looper, then checks three things: the screen, the harness's `mesh` lists, and the hex frames
 * each lamp address took (`frames`). The small helpers below find list rows, click inside rows or
 * the top popup, confirm popups and move the looper clock. Every click is followed by some idling
 * so that posted work lands before the next assertion.
 */
package com.teltavo.mesh.lishuai

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltavo.mesh.lishuai.AppHarness.mesh
import com.teltavo.mesh.lishuai.AppHarness.str
import com.teltavo.mesh.lishuai.AppHarness.frames
import com.teltavo.mesh.lishuai.AppHarness.popup
import com.teltavo.mesh.lishuai.AppHarness.addLamps
import com.teltavo.mesh.lishuai.AppHarness.idle
import com.teltavo.mesh.lishuai.AppHarness.openWorkspace
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.entity.SearchDevBean
import com.teltavo.mesh.lishuai.entity.mesh.NetworkingState
import com.teltavo.mesh.lishuai.ui.LoadingDialog
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.ui.widget.LightView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telink.ble.mesh.foundation.MeshService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Jobs 20–32: lamps, groups and polling on the device list, each from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LampJobsTest {
    /**
     * Each job starts again from the app's launch, so the shared harness state is reset after
     * every test.
     */
    @After
    fun tearDown() = AppHarness.tearDown()

    private fun MainActivity.rv(id: Int) = findViewById<RecyclerView>(id)
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Takes the first text of each adapter position's row; rows with no text are dropped by
     * mapNotNull, so the list can be shorter than itemCount.
     */
    private fun names(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).mapNotNull { texts(row(rv, it)).firstOrNull() }
    /**
     * Clicks a child view inside a list row, then runs 100 ms of looper work so the click's posted
     * effects land before the next check.
     */
    private fun tap(rv: RecyclerView, pos: Int, id: Int) { row(rv, pos).findViewById<View>(id).performClick(); idle(100) }
    /**
     * Moves the main looper's clock on by ms so delayed posts, such as the 5 s scan timeout, come
     * due; unlike idle it waits for no condition.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Cancels the newest showing dialog that is not the loading progress; last{} throws when no
     * such dialog shows.
     */
    private fun close() { ShadowDialog.getShownDialogs().last { it !is LoadingDialog && it.isShowing }.cancel(); idle(200) } // a touch outside
    /**
     * Unlike the row overload, this clicks a view inside the popup on top.
     */
    private fun tap(id: Int) { popup().findViewById<View>(id).performClick(); idle(100) }
    /**
     * Reads the info line of the first showing loading dialog, or null when none shows; job 21
     * samples it between looper tasks.
     */
    private fun progress() = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().firstOrNull { it.isShowing }
        ?.findViewById<TextView>(R.id.tv_dialogInfo)?.text?.toString()

    /** Types [text] (if given) into the confirm popup on top, then presses OK. */
    private fun confirm(text: String? = null) {
        val root = popup()
        // Flattens the view tree depth first, each group after its children, so first() finds the
        // first EditText in tree order and last{} the last OK.
        fun all(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } + v else listOf(v)
        if (text != null) all(root).filterIsInstance<EditText>().first().setText(text)
        // The OK button is matched by its text, so a popup without one makes last{} throw.
        all(root).filterIsInstance<TextView>().last { it.text.toString() == "OK" }.performClick()
        idle(200)
    }

    /**
     * The name colour is how a row shows online state: jobs 22, 29 and 30 expect white for online
     * and the grey below for offline.
     */
    private fun color(rv: RecyclerView, pos: Int) = row(rv, pos).findViewById<TextView>(R.id.tvDevName).currentTextColor
    private val grey = Color.parseColor("#7A7A7A")

    /**
     * Opens the workspace and pairs n lamps through the harness; their mesh addresses then start
     * at 3.
     */
    private fun withLamps(n: Int): MainActivity = openWorkspace().also { addLamps(it, n) }

    @Test
    fun job20_scanListsKnownLampsAndHintsWhileBusy() {
        // A scan starts by itself when the workspace opens.
        val main = openWorkspace()
        val search = main.rv(R.id.rvSearch)
        // The scan fills the list over several looper turns, so the test waits for all three
        // catalogue lamps.
        idle { search.adapter!!.itemCount == 3 }
        // the lamp of unknown product (cid 0909) stays out
        assertEquals(listOf("Product A-000001", "Product A-000001", "Product B-000002"), names(search))
        assertEquals("3 devices", main.text(R.id.tvDevCount))
        val refresh = main.findViewById<View>(R.id.ivRefresh)
        // The refresh icon already spins because that first scan is still running.
        assertNotNull(refresh.animation)
        // A tap during a running scan does not restart it; it only toasts the busy hint.
        refresh.performClick()
        assertEquals(str(R.string.scanning_hint), ShadowToast.getTextOfLatestToast())
        later(5000) // scan timeout
        // Once the timeout has passed the animation is cleared, and the next tap starts a fresh
        // scan that lists the same three lamps.
        assertNull(refresh.animation)
        refresh.performClick()
        assertNotNull(refresh.animation)
        idle { search.adapter!!.itemCount == 3 }
    }

    @Test
    fun job21_addLampsFromListAndPopupWithProgress() {
        val main = openWorkspace()
        val search = main.rv(R.id.rvSearch)
        idle { search.adapter!!.itemCount == 3 }
        assertFalse(main.findViewById<View>(R.id.btnConnect).isEnabled) // nothing checked: Connect is off
        row(search, 0).performClick(); row(search, 2).performClick() // A and B (two elements)
        main.findViewById<View>(R.id.btnConnect).performClick()
        // A LinkedHashSet keeps each progress text once, in first-seen order, even though a step
        // stays on screen across many tasks.
        val seen = LinkedHashSet<String>()
        val looper = shadowOf(Looper.getMainLooper())
        // Running one task at a time lets the test read the progress between steps; idling in one
        // go would skip the in-between texts.
        while (!looper.isIdle) { looper.runOneTask(); progress()?.let { seen.add(it) } }
        assertEquals(listOf("Paring(1/2)", "Paring(2/2)"), seen.filter { it.startsWith("Paring") })
        // Pairing is over when both lamps are in the mesh and the progress dialog has gone.
        idle { mesh.devices.size == 2 && progress() == null }
        @Suppress("UNCHECKED_CAST")
        val beans = (search.adapter as BaseQuickAdapter<SearchDevBean, *>).data.filter { it.check }
        // Both checked beans end in TIME_PUB_SET_SUCCESS.
        assertEquals(listOf(NetworkingState.TIME_PUB_SET_SUCCESS, NetworkingState.TIME_PUB_SET_SUCCESS), beans.map { it.state })
        addLamps(main, 1) // through the search popup of the refresh button
        assertEquals("3 devices", main.text(R.id.tvDevCount))
        // each lamp's address comes after the elements of the one before: B's two take 4 and 5
        assertEquals(listOf(3, 4, 6), mesh.devices.map { it.meshAddress })
        // Model names follow the pairing order: rows 0 and 2 of the list, then the lamp from the
        // popup.
        assertEquals(listOf("Product A", "Product B", "Product A"), mesh.devices.map { it.product?.modelName })
    }

    @Test
    fun job22_deviceAndGroupListsWithCountsAndAllRow() {
        val main = withLamps(2)
        val devs = main.rv(R.id.rvDev)
        // With lamps in the mesh, the label switches from the search list to the device list.
        assertEquals(str(R.string.device_list), main.text(R.id.tvLabel))
        assertEquals(2, devs.adapter!!.itemCount)
        assertEquals("2 devices", main.text(R.id.tvDevCount))
        // Lamps count as online only after their status replies, so the test waits up to 3 s
        // before checking the colours.
        idle(3000) { mesh.devices.all { it.isOnline } }
        assertEquals(listOf(Color.WHITE, Color.WHITE), listOf(color(devs, 0), color(devs, 1)))
        val groups = main.rv(R.id.rvScene)
        // The group list starts with the built-in ALL row, which has no more button and counts as
        // one group.
        assertEquals("ALL", texts(row(groups, 0)).first())
        assertEquals(View.GONE, row(groups, 0).findViewById<View>(R.id.ivMore).visibility)
        assertEquals("1 groups", main.text(R.id.tvGroupCount))
    }

    @Test
    fun job23_identifyLampAndAll() {
        val main = withLamps(2)
        val devs = main.rv(R.id.rvDev)
        val icon = row(devs, 1).findViewById<LightView>(R.id.ivSwitch)
        icon.performClick()
        assertTrue(icon.isSelected) // the find animation blinks
        idle(200)
        // Row 1 is the lamp at 4, and only it gets the identify frame; frames starting with 00 are
        // status polls and are skipped.
        assertEquals("8101000000000000", frames(4).last { !it.startsWith("00") })
        assertFalse(frames(3).any { it.startsWith("81") })
        // After 7 s the blink has ended and the icon is deselected again.
        later(7000)
        assertFalse(icon.isSelected)
        // The identify sent through ALL reaches the lamp at 3 as well.
        tap(main.rv(R.id.rvScene), 0, R.id.ivSwitch) // ALL
        assertTrue(frames(3).any { it.startsWith("8101") })
    }

    @Test
    fun job24_renameAndPinDeviceGroupAndScene() {
        val main = withLamps(2)
        val devs = main.rv(R.id.rvDev)
        // Rename goes from the row's more popup to a confirm dialog with a text field.
        tap(devs, 1, R.id.ivMore); tap(R.id.tvRename); confirm("Desk")
        assertEquals(listOf("Product A-000001", "Desk"), names(devs))
        // Pinning moves the renamed row to the top of the list.
        tap(devs, 1, R.id.ivMore); tap(R.id.tvTop)
        assertEquals(listOf("Desk", "Product A-000001"), names(devs))
        // groups: two made from the checked lamps, then the second pinned
        val groups = main.rv(R.id.rvScene)
        for (g in listOf("G1", "G2")) {
            // Each pass checks row 0 only, so each group is made from the first listed lamp;
            // btnConnect works as the create button on the device list.
            tap(devs, 0, R.id.ivCheck)
            main.findViewById<View>(R.id.btnConnect).performClick(); confirm(g)
            idle { mesh.groups.any { it.name == g } }
        }
        assertEquals(listOf("ALL", "G1", "G2"), names(groups).take(3))
        tap(groups, 2, R.id.ivMore); tap(R.id.tvTop)
        assertEquals(listOf("ALL", "G2", "G1"), names(groups).take(3))
        // scenes: two saved from My scenes, then the second pinned
        main.findViewById<View>(R.id.btnMyScene).performClick(); idle(200)
        // After My scenes is tapped, the same rvScene list shows scenes instead of groups.
        val scenes = main.rv(R.id.rvScene)
        for (s in listOf("S1", "S2")) {
            main.findViewById<View>(R.id.imgAdd).performClick(); idle(100)
            // Each scene takes the first row of the popup's list and gets its name in the confirm
            // dialog.
            row(popup().findViewById(R.id.rvSearch), 0).performClick(); tap(R.id.tvConnect); confirm(s)
            // The looper clock is moved on so the delayed save comes due before the next scene is
            // made.
            later(500); idle(200)
        }
        assertEquals(listOf("S1", "S2"), names(scenes))
        tap(scenes, 1, R.id.ivMore); tap(R.id.tvTop)
        assertEquals(listOf("S2", "S1"), names(scenes))
        // The head of each sorted list matches the item pinned in that list.
        assertEquals(listOf("Desk", "G2", "S2"), listOf(devicesBySort(mesh)[0].showName(), groupBySort(mesh)[0].name, sceneBySort(mesh)[0].name))
    }

    @Test
    fun job25_removeDevicesThenRescan() {
        val main = withLamps(2)
        val devs = main.rv(R.id.rvDev)
        // Row 0 is the lamp at 3; it is deleted after the confirm.
        tap(devs, 0, R.id.ivMore); tap(R.id.tvDelDev); confirm()
        idle { mesh.devices.size == 1 }
        assertTrue(ShadowToast.showedToast("KickOut Success!"))
        assertEquals("1 devices", main.text(R.id.tvDevCount))
        assertEquals(listOf(4), mesh.devices.map { it.meshAddress })
        tap(devs, 0, R.id.ivMore); tap(R.id.tvDelDev); confirm()
        // Removing the last lamp empties the device list.
        idle { mesh.devices.isEmpty() }
        // the last one gone: back to the scan list, where the reset lamps show again
        val search = main.rv(R.id.rvSearch)
        assertEquals(View.VISIBLE, search.visibility)
        // idle returns whether its condition held, so this fails if the rescan does not list all
        // three lamps.
        assertTrue(idle { search.adapter!!.itemCount == 3 })
        assertEquals(str(R.string.search_list), main.text(R.id.tvLabel))
    }

    @Test
    fun job26_createRenameDeleteGroup() {
        val main = withLamps(2)
        val devs = main.rv(R.id.rvDev)
        val create = main.findViewById<View>(R.id.btnConnect)
        assertFalse(create.isEnabled) // no lamp checked yet
        tap(devs, 0, R.id.ivCheck); tap(devs, 1, R.id.ivCheck)
        assertTrue(create.isEnabled)
        // The text typed into the confirm dialog becomes the group's name.
        create.performClick(); confirm("Desk")
        idle { mesh.groups.size == 1 }
        val group = mesh.groups[0]
        // With no group yet, the first one takes 0xC000.
        assertEquals(0xC000, group.address)
        // Both lamps subscribed to the new group, so each subList holds only its address.
        assertEquals(listOf(listOf(0xC000), listOf(0xC000)), mesh.devices.map { it.subList })
        assertEquals("2 groups", main.text(R.id.tvGroupCount))
        val groups = main.rv(R.id.rvScene)
        tap(groups, 1, R.id.ivSwitch) // the lamps took the subscription: the group's identify reaches both
        assertTrue(frames(3).any { it.startsWith("8101") } && frames(4).any { it.startsWith("8101") })
        // The rename shows at once in the group's row.
        tap(groups, 1, R.id.ivMore); tap(R.id.tvRename); confirm("Stage")
        assertEquals("Stage", texts(row(groups, 1)).first())
        // Deleting the group also takes its address out of each lamp's subList, and the count
        // drops back to ALL alone.
        tap(groups, 1, R.id.ivMore); tap(R.id.tvDelDev); confirm()
        idle { mesh.groups.isEmpty() }
        assertEquals(listOf("ALL"), names(groups))
        assertEquals(listOf(emptyList<Int>(), emptyList()), mesh.devices.map { it.subList })
        assertEquals("1 groups", main.text(R.id.tvGroupCount))
    }

    @Test
    fun job27_addAndRemoveGroupMembers() {
        val main = withLamps(2)
        val devs = main.rv(R.id.rvDev)
        // Only row 0 is checked, so the group starts with one member.
        tap(devs, 0, R.id.ivCheck)
        main.findViewById<View>(R.id.btnConnect).performClick(); confirm("Desk")
        idle { mesh.groups.size == 1 }
        // The expand icon opens the member popup; `members` keeps that list while the add popup
        // opens on top of it.
        tap(main.rv(R.id.rvScene), 1, R.id.ivExpand)
        val members = popup().findViewById<RecyclerView>(R.id.rvSearch)
        assertEquals(1, members.adapter!!.itemCount)
        tap(R.id.btnAdd)
        val add = popup().findViewById<RecyclerView>(R.id.rvSearch)
        assertEquals(1, add.adapter!!.itemCount) // only the lamp not in the group
        row(add, 0).performClick(); tap(R.id.tvConnect)
        // The member list already on screen updates to two once both lamps have subscribed.
        idle { mesh.devices.all { it.subList.contains(0xC000) } }
        assertEquals(2, members.adapter!!.itemCount)
        tap(members, 0, R.id.ivDel); confirm()
        idle { mesh.devices.count { it.subList.contains(0xC000) } == 1 }
        assertEquals(1, members.adapter!!.itemCount)
        // The lamp at 4 stays, so the removed member was the lamp at 3.
        assertEquals(listOf(4), mesh.devices.filter { it.subList.contains(0xC000) }.map { it.meshAddress })
    }

    @Test
    fun job28_groupLightnessPopup() {
        val main = withLamps(2)
        // Checking ALL opens its lightness popup.
        tap(main.rv(R.id.rvScene), 0, R.id.ivCheck) // ALL
        // Three taps of the plus button end at lightness 3, the 03 in the frame.
        repeat(3) { tap(R.id.imgPlusLightness) }
        assertEquals("8200030000000000", frames(3).last { !it.startsWith("00") })
        tap(R.id.switchLight) // off: lightness 0 goes out, the slider's buttons stop
        assertEquals("8200000000000000", frames(4).last { !it.startsWith("00") })
        // While the switch is off, the plus button sends nothing new.
        tap(R.id.imgPlusLightness)
        assertEquals("8200000000000000", frames(4).last { !it.startsWith("00") })
        popup().findViewById<View>(R.id.switchLight).performClick() // back on at 3 %
        assertEquals("8200030000000000", frames(4).last { !it.startsWith("00") })
        close()
        // Lightness is read back from status replies, so the test waits up to 5 s for both lamps.
        idle(5000) { mesh.devices.all { it.lightness == 3 } } // the lamps' status replies show it
        assertEquals(listOf(3, 3), mesh.devices.map { it.lightness })
        tap(main.rv(R.id.rvScene), 0, R.id.ivCheck); tap(R.id.switchLight); close() // ALL off again
        tap(main.rv(R.id.rvDev), 0, R.id.ivCheck); tap(main.rv(R.id.rvDev), 1, R.id.ivCheck)
        main.findViewById<View>(R.id.btnConnect).performClick(); confirm("Desk")
        idle { mesh.groups.size == 1 }
        tap(main.rv(R.id.rvScene), 1, R.id.ivCheck) // a group that is on: its slider works
        // A selected switch and an enabled slider show that the new group counts as on.
        assertTrue(popup().findViewById<View>(R.id.switchLight).isSelected && popup().findViewById<View>(R.id.sbLightness).isEnabled)
    }

    @Test
    fun job29_pollingMarksSilentLampOffline() {
        val main = withLamps(2)
        val devs = main.rv(R.id.rvDev)
        // Both lamps must be online before one of them is silenced.
        idle(3000) { mesh.devices.all { it.isOnline } }
        // the lamp at 3 falls silent (the link forgets it); the proxy at 4 keeps answering
        MeshService.getInstance().removeDevice(3)
        // Polling retries before it marks a lamp offline (LampRulesTest counts the retries), hence
        // the 10 s limit.
        assertTrue(idle(10000) { !mesh.devices[0].isOnline })
        idle(300)
        assertEquals(listOf(false, true), mesh.devices.map { it.isOnline })
        // Only the silent lamp's row turns grey.
        assertEquals(listOf(grey, Color.WHITE), listOf(color(devs, 0), color(devs, 1)))
        assertTrue(frames(4).count { it.startsWith("00") } >= 2) // polled again and again
    }

    @Test
    fun job30_autoConnectOnOpenAndDisconnectHandling() {
        val first = withLamps(2)
        // Leaving the page and destroying its controller removes the old activity; the toast reset
        // means only toasts after the new launch count.
        first.onBackPressed()
        AppHarness.mainController.pause().stop().destroy()
        idle(200)
        ShadowToast.reset()
        val main = openWorkspace() // listeners dropped by the old page come back with the workspace
        // The reopened workspace connects by itself: the connected hint shows and every lamp comes
        // online.
        assertTrue(idle { ShadowToast.showedToast(str(R.string.hint_connected)) && mesh.devices.all { it.isOnline } })
        val devs = main.rv(R.id.rvDev)
        assertEquals(Color.WHITE, color(devs, 0))
        MeshService.getInstance().idle(true) // the link drops
        idle(300)
        // When the link drops, the app toasts the hint and marks every lamp offline, greying their
        // rows.
        assertEquals(str(R.string.hint_disconnect), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(false, false), mesh.devices.map { it.isOnline })
        assertEquals(grey, color(devs, 0))
        main.findViewById<View>(R.id.ivRefresh).performClick() // scan popup: the third lamp shows
        idle(300)
        // The popup lists one lamp; the two already in the mesh are left out.
        assertEquals(1, popup().findViewById<RecyclerView>(R.id.rvSearch).adapter!!.itemCount)
        // The scan's timeout passes before the popup is closed.
        later(5000); tap(R.id.ivClose) // closing it connects again
        // Both the service's onlineStatus and each lamp's flag must recover within 5 s.
        assertTrue(idle(5000) { MeshService.getInstance().onlineStatus && mesh.devices.all { it.isOnline } })
        assertEquals(Color.WHITE, color(devs, 0))
    }

    @Test
    fun job31_dmxSettings() {
        val main = withLamps(1)
        val devs = main.rv(R.id.rvDev)
        // Opening DMX settings first sends the 02 query to the lamp.
        tap(devs, 0, R.id.ivMore); tap(R.id.tvDMXSet)
        idle(200)
        assertTrue(frames(3).contains("0200000000000000"))
        val address = popup().findViewById<EditText>(R.id.tvAddress)
        assertEquals("1", address.text.toString()) // the lamp's reply 0x15
        assertFalse(popup().findViewById<View>(R.id.ivCheck).isSelected) // wireless DMX off
        address.setText("600") // out of 1..512: kept out
        address.setText("300")
        // Row 0 of the spinner switches wireless on.
        tap(R.id.tvDLNA); row(popup().findViewById(R.id.rvSpinner), 0).performClick(); idle(200) // wireless on
        tap(R.id.btnConfirm)
        // Address 300 goes out in two bytes, 01 2C (1 × 256 + 44), followed by the model and
        // wireless bytes.
        assertEquals("15012C0001000000", frames(3).last { it.startsWith("15") })
        // Reopened, the popup shows what the lamp now reports.
        tap(devs, 0, R.id.ivMore); tap(R.id.tvDMXSet); idle(200)
        assertEquals("300", popup().findViewById<EditText>(R.id.tvAddress).text.toString())
        assertTrue(popup().findViewById<View>(R.id.ivCheck).isSelected)
    }

    @Test
    fun job32_fanSettings() {
        val main = withLamps(1)
        val devs = main.rv(R.id.rvDev)
        tap(devs, 0, R.id.ivMore); tap(R.id.tvFanModel)
        idle(200)
        // Opening the fan popup sends the 03 query.
        assertTrue(frames(3).contains("0300000000000000"))
        assertTrue(popup().findViewById<View>(R.id.tvAuto).isSelected) // the lamp's reply 0x16: auto
        tap(R.id.tvHigh)
        // High sends level 03 while the on/off byte stays 00.
        assertEquals("1600030000000000", frames(3).last { it.startsWith("16") })
        // The poll count is taken while the fan popup is open, so the rise after close shows that
        // polling resumed.
        val polls = frames(3).count { it == "0000000000000000" }
        close()
        idle(1000)
        assertTrue(frames(3).count { it == "0000000000000000" } > polls) // the status polling is back
        tap(devs, 0, R.id.ivMore); tap(R.id.ivFanSwitch) // fan on
        // Switching the fan on sends 01 and keeps the high level 03.
        assertEquals("1601030000000000", frames(3).last { it.startsWith("16") })
        popup().findViewById<View>(R.id.tvFanModel).performClick(); idle(200)
        assertTrue(popup().findViewById<View>(R.id.tvHigh).isSelected)
        assertTrue(mesh.devices[0].fan.onOff)
    }
}
