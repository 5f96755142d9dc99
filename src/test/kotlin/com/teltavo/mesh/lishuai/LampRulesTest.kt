/*
 * Checks the rules beneath the lamp jobs. It covers how MeshUtil.parseDevStatus fills a NodeInfo
 * from each kind of seven-byte status frame, and how scan adverts are filtered and de-duplicated.
 * It also covers how mesh and group addresses are chosen, how a failed pairing ends the batch, how
 * polling retries a silent lamp before one offline event, and the exact frames the device-list
 * presenter builds. Tests that need the app open the workspace through AppHarness, as the job
 * tests do. The rest feed MeshUtil or the app's event handler directly.
 */
package com.teltavo.mesh.lishuai

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.squareup.otto.Subscribe
import com.teltavo.mesh.lishuai.AppHarness.mesh
import com.teltavo.mesh.lishuai.AppHarness.frames
import com.teltavo.mesh.lishuai.AppHarness.addLamps
import com.teltavo.mesh.lishuai.AppHarness.idle
import com.teltavo.mesh.lishuai.AppHarness.openWorkspace
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.ControlModel
import com.teltavo.mesh.lishuai.entity.EffectType
import com.teltavo.mesh.lishuai.entity.GroupInfo
import com.teltavo.mesh.lishuai.entity.PixelType
import com.teltavo.mesh.lishuai.entity.event.DevOfflineEvent
import com.teltavo.mesh.lishuai.entity.event.GetStatusTimesEvent
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.entity.status.CCTParams
import com.teltavo.mesh.lishuai.entity.status.ColorPaperParams
import com.teltavo.mesh.lishuai.entity.status.DMXSetBean
import com.teltavo.mesh.lishuai.entity.status.FanBean
import com.teltavo.mesh.lishuai.entity.status.HSIParams
import com.teltavo.mesh.lishuai.entity.status.RGBWTParams
import com.teltavo.mesh.lishuai.ui.page.DevListFragment
import com.teltavo.mesh.lishuai.util.BusProvider
import com.teltavo.mesh.lishuai.util.MeshUtil
import com.telink.ble.mesh.entity.AdvertisingDevice
import com.telink.ble.mesh.foundation.MeshService
import com.telink.ble.mesh.foundation.event.ScanEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The rules the lamp jobs (20–32) rest on. */
@RunWith(RobolectricTestRunner::class)
class LampRulesTest {
    /**
     * Each test starts from the app's launch, so the harness is reset after every one.
     */
    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * Keeps only the low byte of each int, so 0x2C stays 44 and a shifted cid yields just its high
     * byte.
     */
    private fun hex(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun parseDevStatusReadsEachFrameKind() {
        val util = MeshUtil.instance
        val d = NodeInfo()
        // Frame 0x10 reads byte 2 (0x32 = 50) as lightness and 38 as colour temperature, and 110
        // comes out as gn 10, so G/M is stored with 100 added.
        util.parseDevStatus(hex(0x10, 0x00, 0x32, 38, 110, 2, 0), d)
        assertEquals(listOf(ControlModel.CCT, 50, 38, 10, 2), listOf(d.controlModel, d.cct.lightness, d.cct.colorTemperature, d.cct.gn, d.cct.dimmerProfile))
        // The hue spans two bytes: 0x01, 0x2C gives 1 × 256 + 44 = 300; then sat 80 and, past a
        // zero byte, int 70.
        util.parseDevStatus(hex(0x11, 0x01, 0x2C, 80, 0x00, 70, 0), d)
        assertEquals(listOf(ControlModel.HSI, 300, 80, 70), listOf(d.controlModel, d.hsi.hue, d.hsi.sat, d.hsi.int))
        // RGBWT takes bytes 1 to 6 as they are.
        util.parseDevStatus(hex(0x12, 1, 2, 3, 4, 5, 60), d)
        assertEquals(listOf(ControlModel.RGBWT, 1, 2, 3, 4, 5, 60), d.rgbwt.run { listOf(d.controlModel, r, g, b, w, t, lightness) })
        util.parseDevStatus(hex(0x14, 0x00, 40, 32, 3, 0, 0), d)
        assertEquals(listOf(ControlModel.COLOEPAPER, 40, 32, 3), d.colorPaper.run { listOf(d.controlModel, lightness, colorTemperature, SPEC) })
        // The DMX address is two bytes (0x012C = 300), followed by model 2 and wireless 1.
        util.parseDevStatus(hex(0x15, 0x01, 0x2C, 2, 1, 0, 0), d)
        assertEquals(listOf(300, 2, 1), d.dmxSet.run { listOf(dmx, model, wdmx) })
        util.parseDevStatus(hex(0x16, 1, 2, 0, 0, 0, 0), d)
        assertEquals(listOf(true, 2), listOf(d.fan.onOff, d.fan.level))
        util.parseDevStatus(hex(0x83, 1, 90, 0x00, 45, 0, 0), d) // 0 = on, so 1 is off
        assertEquals(listOf(false, 90, 45), listOf(d.onOff, d.electric, d.lightness))
        // After this frame onOff reads true and only the effect player flag is set.
        util.parseDevStatus(hex(0x88, 0, 1, 0, 0, 0, 0), d)
        assertEquals(listOf(true, true, false), listOf(d.onOff, d.effectPlayer, d.pixelEffectPlayer))
        // Effect frames switch the mode: 0x31 gives Pulsing and 0x58 the pixel effect Meteor.
        util.parseDevStatus(hex(0x31, 0, 0, 0, 0, 0, 0), d)
        assertEquals(listOf(ControlModel.EFFECT, EffectType.Pulsing), listOf(d.controlModel, d.effectType))
        util.parseDevStatus(hex(0x58, 0, 0, 0, 0, 0, 0), d)
        assertEquals(listOf(ControlModel.PixelEF, PixelType.Meteor), listOf(d.controlModel, d.pixelType))
        // too short, or a state report within 2 s of a local control: left alone
        util.parseDevStatus(hex(0x83, 1, 90, 0, 99, 0), d)
        // Marking a local control just now makes the next full-length report be skipped.
        d.lastCtlTime = System.currentTimeMillis()
        util.parseDevStatus(hex(0x83, 1, 90, 0, 99, 0, 0), d)
        // true comes from the 0x88 frame and 45 from the first 0x83 frame, so neither report
        // carrying 99 took effect.
        assertEquals(listOf(true, 45), listOf(d.onOff, d.lightness))
    }

    /**
     * Builds a found-device scan event whose 16-byte uuid starts with vid and cid, low byte first,
     * and holds the MAC's six bytes at positions 7 to 12; fixed record bytes go in front and two
     * zero bytes after, with RSSI -50.
     */
    private fun advert(vid: Int, cid: Int, mac: String): ScanEvent {
        val uuid = ByteArray(16)
        hex(vid, vid shr 8, cid, cid shr 8, 9, 0, 0).copyInto(uuid)
        mac.split(":").forEachIndexed { i, p -> uuid[7 + i] = p.toInt(16).toByte() }
        val record = hex(2, 1, 6, 3, 3, 0x27, 0x18, 21, 0x16, 0x27, 0x18) + uuid + ByteArray(2)
        val device = AdvertisingDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -50, record)
        return ScanEvent(MeshService.getInstance(), ScanEvent.EVENT_TYPE_DEVICE_FOUND, device)
    }

    @Test
    fun scanListsOurKnownLampsOnce() {
        val main = openWorkspace()
        val search = main.findViewById<RecyclerView>(R.id.rvSearch)
        // The simulated world gives three listed lamps before the extra adverts.
        idle { search.adapter!!.itemCount == 3 }
        val app = BaseApplication.getInstance()
        // The vendor id differs from the 0x0917 of the listed lamps, so the app drops this advert.
        app.onEventHandle(advert(0x0918, 0x0101, "B0:00:00:00:00:01")) // another vendor
        app.onEventHandle(advert(0x0917, 0x0909, "B0:00:00:00:00:02")) // product not in the catalogue
        app.onEventHandle(advert(0x0917, 0x0201, "B0:00:00:00:00:03"))
        app.onEventHandle(advert(0x0917, 0x0201, "B0:00:00:00:00:03")) // the same lamp again
        // Only the 0x0201 lamp is added, and only once, taking the list from 3 to 4.
        assertEquals(4, search.adapter!!.itemCount)
        assertEquals("4 devices", main.findViewById<android.widget.TextView>(R.id.tvDevCount).text.toString())
    }

    @Test
    fun nextMeshAndGroupAddresses() {
        val main = openWorkspace()
        addLamps(main, 2)
        assertEquals(listOf(3, 4), mesh.devices.map { it.meshAddress }) // provisionIndex + 1, then highest + 1
        row(main.findViewById(R.id.rvDev), 0).findViewById<View>(R.id.ivMore).performClick() // delete the lamp at 3
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDelDev).performClick()
        val ok = ArrayList<View>()
        // The delete confirm's OK is found by its text in the latest dialog's window, and the last
        // match is clicked.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT)
        ok.last().performClick()
        idle { mesh.devices.size == 1 }
        addLamps(main, 1)
        assertEquals(listOf(4, 5), mesh.devices.map { it.meshAddress }) // no reuse of the gap
        val util = MeshUtil.instance
        // With no groups, the first group address is 0xC000.
        assertEquals(0xC000, util.nextGroupAddress)
        mesh.groups.addAll(listOf(0xC003, 0xC000).map { a -> GroupInfo().also { it.address = a } })
        // With 0xC003 and 0xC000 taken the next is 0xC004, one above the highest, although 0xC001
        // is free; adding 0xC003 first shows the highest counts, not the last added.
        assertEquals(0xC004, util.nextGroupAddress)
    }

    @Test
    fun pairingFailureIsReportedAndQueueEnds() {
        val main = openWorkspace()
        val search = main.findViewById<RecyclerView>(R.id.rvSearch)
        idle { search.adapter!!.itemCount == 3 }
        // Row 2 is the lamp whose pairing will fail.
        row(search, 2).performClick()
        // the radio loses the lamp: the simulated world comes back without lamps, so its provisioning fails
        System.setProperty("mesh.lamps", File.createTempFile("lamps", ".json").apply { writeText("[]") }.path)
        // The property is cleared in finally, even if init throws.
        try { MeshService.getInstance().init(main, BaseApplication.getInstance()) } finally { System.clearProperty("mesh.lamps") }
        main.findViewById<View>(R.id.btnConnect).performClick()
        idle(500)
        // The failure is toasted with the lamp's MAC.
        assertEquals("入网失败：A4:C1:38:02:01:01", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rvDev).visibility) // the batch is over
        ShadowToast.reset()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)) // the 60 s pairing timer went with the failure
        assertFalse(ShadowToast.showedToast("入网失败：A4:C1:38:02:01:01"))
    }

    /**
     * Otto subscriber that logs each poll's times value in order, with -1 where the offline event
     * fell, so one list shows the retries around it.
     */
    class Recorder {
        val times = ArrayList<Int>()
        var offline = 0
        @Subscribe fun on(e: GetStatusTimesEvent) { times.add(e.times) }
        @Subscribe fun on(e: DevOfflineEvent) { offline++ ; times.add(-1) }
    }

    @Test
    fun pollingRetriesSilentLampsThenMarksThemOffline() {
        val main = openWorkspace()
        addLamps(main, 2)
        val rec = Recorder()
        BusProvider.getBus().register(rec)
        MeshService.getInstance().removeDevice(3) // the lamp at 3 falls silent
        // Waits for one offline event and a times value of 4 logged after it, meaning polling has
        // run on past the offline report.
        idle(15000) { rec.offline == 1 && rec.times.lastIndexOf(4) > rec.times.indexOf(-1) }
        BusProvider.getBus().unregister(rec)
        // a round of all, then three retries of the silent one; offline only after the fourth, told once
        val cycle = rec.times.subList(rec.times.lastIndexOf(-1) - 4, rec.times.lastIndexOf(-1) + 1)
        assertEquals(listOf(1, 2, 3, 4, -1), cycle)
        assertEquals(1, rec.offline)
        assertEquals(listOf(false, true), mesh.devices.map { it.isOnline })
        MeshUtil.instance.initMeshInfo() // the lamp is back in the mesh: its next reply brings it online
        assertTrue(idle(5000) { mesh.devices[0].isOnline })
    }

    @Test
    fun framesReachTheLampAsBuilt() {
        val main = openWorkspace()
        addLamps(main, 1)
        // The presenter is reached through DevFragment's child DevListFragment by tag, so its send
        // methods can be called directly.
        val p = (main.supportFragmentManager.findFragmentByTag("DevFragment")!!.childFragmentManager
            .findFragmentByTag("DevListFragment") as DevListFragment).mPresenter
        val d = mesh.devices[0]
        // The three queries go out as 01, 02 and 03 with zero payload.
        p.getModeStatus(d); p.getDMXStatus(d); p.getFanStatus(d)
        p.sendOnOff(d, 1)
        // Lightness 300 goes out after code 82 as 01 2C (0x012C = 300).
        p.sendLightness(d, 300)
        // With the lamp marked off, the same call sends lightness 0; onOff is then restored for
        // the calls that follow.
        d.onOff = false; p.sendLightness(d, 300); d.onOff = true
        p.sendLightSwitch(d, false)
        // gn -20 goes out as 0x50 (-20 + 100 = 80), after lightness 0x50 and colour temperature
        // 0x38 (56).
        p.sendCCT(d, CCTParams().apply { lightness = 80; colorTemperature = 56; gn = -20; dimmerProfile = 1 })
        // Hue 300 goes out as 01 2C, sat 90 as 5A, a zero byte, then int 60 as 3C.
        p.sendHSI(d, HSIParams().apply { hue = 300; sat = 90; int = 60 })
        p.sendRGBWT(d, RGBWTParams().apply { r = 255; g = 1; b = 2; w = 3; t = 4; lightness = 50 })
        // Lightness 70 goes out as 0x46 and colour temperature 32 as 0x20, after a zero byte; SPEC
        // 7 follows.
        p.sendColorPaper(d, ColorPaperParams().apply { lightness = 70; colorTemperature = 32; SPEC = 7 })
        // DMX 512 goes out as 02 00, then model 3 and wireless 2.
        p.sendDMX(d, DMXSetBean().apply { dmx = 512; model = 3; wdmx = 2 })
        p.sendFan(d, FanBean(true).apply { level = 2 })
        p.sendFXPlayer(d, true)
        p.sendEditScene(d, 7, 1)
        p.sendScene(7)
        // Once the 00 status polls are filtered out, each call yields one frame to the lamp at 3,
        // in call order, sendScene included.
        assertEquals(listOf("0100000000000000", "0200000000000000", "0300000000000000", "8101000000000000",
            "82012C0000000000", "8200000000000000", "8701000000000000", "1000503850010000",
            "11012C5A003C0000", "12FF010203043200", "1400462007000000", "1502000302000000",
            "1601020000000000", "8001000000000000", "8401070000000000", "8501070000000000"),
            frames(3).filter { !it.startsWith("00") })
    }
}
