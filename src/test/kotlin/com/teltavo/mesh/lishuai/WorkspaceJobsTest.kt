/*
 * Runs the workspace screen end to end under Robolectric against the cloud server whose base URL
 * is the "cloud.server" system property. Each test starts the app through AppHarness, usually logs
 * in, clicks through the list, popups and the pages they open, then checks three places: the list
 * rows read back as text, the account's networks fetched directly with cloud(), and the per-user
 * mesh store read through MeshUtil. Helpers wait with idle and a condition, then assert again.
 * cloud() reuses the app's own token, so it acts as the same account from outside the app.
 * AppHarness.tearDown runs after every test.
 */
package com.teltavo.mesh.lishuai

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.teltavo.mesh.lishuai.AppHarness.idle
import com.teltavo.mesh.lishuai.AppHarness.launched
import com.teltavo.mesh.lishuai.AppHarness.logIn
import com.teltavo.mesh.lishuai.AppHarness.next
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.model.ProductUtil
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.ui.page.ScanQRCodeActivity
import com.teltavo.mesh.lishuai.ui.page.ShareMeshActivity
import com.teltavo.mesh.lishuai.ui.page.person.LoginActivity
import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.FileUtil
import com.teltavo.mesh.lishuai.util.MeshUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 1–10: start and workspaces (WorkSpaceActivity and what it opens), against the cloud server stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorkspaceJobsTest {
    /**
     * Runs after each test, so every job begins from AppHarness.launch() rather than from the
     * previous job's state.
     */
    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * A getter rather than a stored value, so it is read from launched at each use and follows a
     * later AppHarness.launch().
     */
    private val home get() = launched.get()
    private val list get() = home.findViewById<RecyclerView>(R.id.rvWorkSpace)
    /**
     * One list of texts per row, taken from the visible item views; rv defaults to the workspace
     * list, and the adapter must already be set.
     */
    private fun rows(rv: RecyclerView = list) = (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) }
    /**
     * The first text of each row: a workspace name or the "Shared with me" header.
     */
    private fun names() = rows().map { it[0] }
    /**
     * The wait gives the asynchronous list time to settle; the assertEquals after it is what fails
     * the test, showing the names actually listed.
     */
    private fun assertNames(vararg n: String) { idle(8000) { names() == n.toList() }; assertEquals(n.toList(), names()) }
    // after a log-in's side-by-side uploads the own workspaces come in the account's order; the header follows them
    private fun ownSorted() = names().let { n -> n.takeWhile { it != "Shared with me" }.sorted() + n.dropWhile { it != "Shared with me" } }
    /**
     * Example: rows ["Lab", "Work Space", "Shared with me"] give ownSorted ["Lab", "Work Space",
     * "Shared with me"], which equals want for own = ("Work Space", "Lab"). Any shared row after
     * the header would break the match, so this is used only while nothing is shared.
     */
    private fun assertUploaded(vararg own: String) { val want = own.sorted() + "Shared with me"; idle(8000) { ownSorted() == want }; assertEquals(want, ownSorted()) }
    /**
     * Needs a dialog to have been shown; the decor view lets the popup's own views be found by id
     * or text.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Takes the first view findViewsWithText returns and throws NoSuchElementException when none
     * matches.
     */
    private fun View.withText(t: String) = ArrayList<View>().also { findViewsWithText(it, t, View.FIND_VIEWS_WITH_TEXT) }.first()
    /**
     * Pausing and resuming the home activity makes it run its resume path again, which is what
     * reloads the list in the tests below.
     */
    private fun back() { launched.pause().resume(); idle(1500) }
    /**
     * Null until a toast is shown after the last ShadowToast.reset().
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The drawer's profile entry, then its log-out button; the log-in screen it opens is closed. */
    private fun logOut() {
        home.findViewById<View>(R.id.ivMenu).performClick()
        dialog().findViewById<View>(R.id.tvPerson).performClick()
        idle(300)
        // The page opened from tvPerson; its btnConfirm is the log-out button.
        next().findViewById<View>(R.id.btnConfirm).performClick()
        next().finish()
    }

    /** ivAdd, then OK in the name popup ([name] replaces the default name). */
    private fun add(name: String? = null) {
        home.findViewById<View>(R.id.ivAdd).performClick()
        // Without a name the popup's prefilled text stays, which is how "Work Space02" arises in
        // job03.
        if (name != null) (dialog().withText("Work Space") as EditText).setText(name)
        dialog().withText("OK").performClick()
        idle(1500)
    }

    /** The row's menu icon, then the entry [item] of PopupMoreMenu. */
    private fun menu(name: String, item: String) {
        // Waits until the row exists, since indexOf would otherwise give -1 and row() would be
        // asked for a missing position.
        idle(8000) { name in names() }
        row(list, names().indexOf(name)).findViewById<View>(R.id.ivShowMenu).performClick()
        idle(100)
        val menu = dialog().findViewById<RecyclerView>(R.id.rvMenu)
        // Each menu row holds a single text, so an entry is matched as a one-element list.
        row(menu, rows(menu).indexOf(listOf(item))).performClick()
        idle(100)
    }

    /** The cloud server's reply to [path] with the app's own token (as another phone of the same account). */
    private fun cloud(path: String, body: JsonObject? = null): JsonObject {
        // The property is joined as given, so it must end with "/".
        val c = URL(System.getProperty("cloud.server") + "prod-api/front/" + path).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", AccountUtil.instance.getToken())
        c.setRequestProperty("Content-Type", "application/json")
        // Asking for the output stream makes HttpURLConnection send a POST; without a body the
        // request is a GET.
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toString().toByteArray()) } }
        // Reading inputStream throws IOException on an HTTP error status, which fails the calling
        // test.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }
    /**
     * Only the account's own networks; shared ones are in sharedNetworkList.
     */
    private fun cloudNames() = cloud("network/info/list").getAsJsonArray("networkList").map { it.asJsonObject["networkName"].asString }
    // the uploads run side by side, so the account's order is not the app's
    private fun assertCloud(vararg n: String) { idle(8000) { cloudNames().sorted() == n.sorted() }; assertEquals(n.sorted(), cloudNames().sorted()) }
    /**
     * Loads each local workspace's mesh for the current user and takes the first whose name
     * matches; it throws if none does.
     */
    private fun localMesh(name: String) = AccountUtil.instance.getUserId().let { u ->
        MeshUtil.instance.getLocalWorkSpaces(u).map { MeshUtil.instance.getLocalMesh(u, it.netWorkKey) }.first { it?.name == name }!!
    }

    private fun qrText(bitmap: Bitmap): String {
        // Every pixel that is not pure white becomes black, so the themed code reads as dark on
        // light.
        val px = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            .map { if (it == Color.WHITE) it else Color.BLACK }.toIntArray() // the code is drawn in the light theme colour
        // PURE_BARCODE fits because the bitmap holds nothing but the code.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, px))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** Shares [name] (logged in): the QR picture ShareMeshActivity shows. */
    private fun share(name: String): Bitmap {
        menu(name, "Share")
        val share = next() as ShareMeshActivity
        val img = share.findViewById<ImageView>(R.id.imgQRCode)
        // The picture is set after the page opens, so the test waits for it before reading it.
        idle(5000) { img.drawable != null }
        share.finish()
        return (img.drawable as BitmapDrawable).bitmap
    }

    /**
     * Written to the cache directory so a file Uri can be handed to the scanner as the picked
     * picture.
     */
    private fun png(bitmap: Bitmap, name: String) =
        File(home.cacheDir, name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }

    @Test
    fun job01_startCreatesWorkSpaceAndCachesCatalogue() {
        AppHarness.launch()
        // The catalogue is written to files only after the start finishes, so the test waits for
        // the file.
        idle(5000) { File(home.filesDir, "product_list").exists() }
        assertNames("Work Space", "Shared with me")
        @Suppress("UNCHECKED_CAST")
        val cached = FileUtil.getObject(home, "product_list") as List<Any>
        // The server's catalogue has two products; the cached list must hold both.
        assertEquals(2, cached.size)
        assertEquals("Product A", ProductUtil.instance.findProduct(0x0101)!!.modelName)
        // The default true means a missing key would fail too; only a stored false passes.
        assertFalse(SPUtils.getInstance().getBoolean("app_first_start", true))
        AppHarness.launch() // a second start seeds nothing
        assertNames("Work Space", "Shared with me")
    }

    @Test
    fun job02_listWorkspacesFromLocalStoreThenFromTheAccount() {
        AppHarness.launch()
        add("Lab")
        // A fresh start of the app rebuilds the list from what add stored locally.
        AppHarness.launch() // the list comes back from SP + mesh files
        assertNames("Work Space", "Lab", "Shared with me")
        // The second text of a row is its device count.
        assertEquals("Devices:0", rows()[1][1])
        logIn("list@example.com")
        assertCloud("Work Space", "Lab")
        assertUploaded("Work Space", "Lab")
        // "Lab" shared with a second account, which uses the app next (the share code as a scanner sends it)
        val lab = JsonObject().also { c -> c.addProperty("networkId", cloud("network/info/list").getAsJsonArray("networkList")
            .first { it.asJsonObject["networkName"].asString == "Lab" }.asJsonObject["id"].asInt); c.addProperty("generateTime", "1"); c.addProperty("randomString", "r") }
        // Registers the code as the owner; after the account switch, shared/network/info claims it
        // for the second account.
        cloud("network/qrcode/put", lab)
        logOut()
        logIn("list2@example.com")
        cloud("shared/network/info", lab)
        add("Mine")
        // Shared workspaces are listed after the header, own ones before it.
        assertNames("Mine", "Shared with me", "Lab")
        // logged in on another phone: the app's token is stale, its next list request gets 401
        cloud("login", JsonObject().also { it.addProperty("username", "list2@example.com"); it.addProperty("password", "pw1") })
        back()
        // Choosing offline in the dialog the rejected request brings up.
        dialog().withText("Offline mode").performClick()
        assertEquals(AccountUtil.LoginMode.AccountOffLine, AccountUtil.instance.loginMode())
        back() // offline: the account's workspaces from the local store, the shared one under its header
        assertNames("Mine", "Shared with me", "Lab")
        assertEquals(0x7F00, localMesh("Lab").localAddress) // the address the owner's network gave this account
    }

    @Test
    fun job03_createWorkspace() {
        AppHarness.launch()
        logIn("create@example.com")
        assertNames("Work Space", "Shared with me")
        add()
        add("Lab")
        // The second unnamed add gets the suffix "02".
        assertNames("Work Space", "Work Space02", "Lab", "Shared with me")
        assertCloud("Work Space", "Work Space02", "Lab")
        // Lab is the third workspace created, so its createIndex is 3.
        assertEquals(3, localMesh("Lab").createIndex)
        // A positive serverID shows the server assigned it an id.
        assertTrue(localMesh("Lab").serverID > 0)
    }

    @Test
    fun job04_renameWorkspace() {
        AppHarness.launch()
        logIn("rename@example.com")
        assertNames("Work Space", "Shared with me")
        add("Lab")
        menu("Lab", "Rename")
        val pop = dialog()
        pop.findViewById<View>(R.id.btnConfirm).performClick() // empty name: refused, popup stays
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        pop.findViewById<EditText>(R.id.edtNum).setText("Studio")
        pop.findViewById<View>(R.id.btnConfirm).performClick()
        idle(1500)
        assertNames("Work Space", "Studio", "Shared with me")
        assertCloud("Work Space", "Studio")
        assertEquals("Studio", localMesh("Studio").name)
    }

    @Test
    fun job05_deleteWorkspace() {
        AppHarness.launch()
        logIn("delete@example.com")
        assertNames("Work Space", "Shared with me")
        add("Lab")
        // The mesh file is named "<userId>_<key>"; it is built before the delete because localMesh
        // can no longer find Lab afterwards.
        val file = AccountUtil.instance.getUserId() + "_" + localMesh("Lab").key
        menu("Lab", "Delete")
        idle(1500)
        assertEquals("success", toast())
        assertNames("Work Space", "Shared with me")
        assertCloud("Work Space")
        assertFalse(File(home.filesDir, file).exists())
        // Only "Work Space" remains in the local store.
        assertEquals(1, MeshUtil.instance.getLocalWorkSpaces(AccountUtil.instance.getUserId()).size)
    }

    @Test
    fun job06_openWorkspaceShowsItsDevices() {
        AppHarness.launch()
        assertNames("Work Space", "Shared with me")
        row(list, 0).performClick()
        val first = next() as MainActivity
        AppHarness.addLamps(first, 2)
        first.finish()
        // The list refreshes only on resume, so the count of 2 appears after this.
        back()
        assertEquals("Devices:2", rows()[0][1])
        row(list, 0).performClick() // opened again: the devices come from the mesh file
        val main = next() as MainActivity
        idle(1000)
        val shown = texts(main.window.decorView)
        // The message carries all shown texts, so a failure lists what was on screen.
        assertTrue(shown.toString(), shown.containsAll(listOf("Work Space", "2 devices")))
        assertEquals(2, shown.count { it.startsWith("Product A") })
    }

    @Test
    fun job07_mergeGuestWorkspacesAfterLogIn() {
        AppHarness.launch()
        add("Lab")
        logIn("merge@example.com")
        assertCloud("Work Space", "Lab")
        assertUploaded("Work Space", "Lab")
        // Merged workspaces are removed from the guest store, so they cannot be merged again.
        assertTrue(MeshUtil.instance.getLocalWorkSpaces("guest").isEmpty())
        back() // listed again: nothing merged twice
        assertCloud("Work Space", "Lab")
    }

    @Test
    fun job08_shareWorkspaceByQrCode() {
        AppHarness.launch()
        menu("Work Space", "Share") // a guest is sent to log in first
        assertEquals("Please log in first", toast())
        assertEquals(LoginActivity::class.java, next().javaClass)
        logIn("share@example.com")
        val text = qrText(share("Work Space"))
        val info = JsonParser.parseString(text).asJsonObject
        // The code names the account's first network, here the only one.
        assertEquals(cloud("network/info/list").getAsJsonArray("networkList")[0].asJsonObject["id"].asInt, info["networkId"].asInt)
        // A 32-character random string is part of each share code.
        assertEquals(32, info["randomString"].asString.length)
    }

    @Test
    fun job09_importSharedWorkspaceByScanningQrCode() {
        AppHarness.launch()
        logIn("owner@example.com")
        val stale = png(share("Work Space"), "stale.png") // shared twice: the first code is stale
        val shared = share("Work Space")
        val good = png(shared, "good.png")
        // Encodes any text as a plain 300-pixel black-on-white code.
        val code = { t: String -> QRCodeEncoder.syncEncodeQRCode(t, 300, Color.BLACK, Color.WHITE, null) }
        val bad = png(code("hello"), "bad.png")
        val broken = png(code("networkId?"), "broken.png") // has the keyword, is no share code
        // The real code's fields with a randomString the server never issued.
        val madeUp = png(code(JsonParser.parseString(qrText(shared)).asJsonObject.also { it.addProperty("randomString", "0".repeat(32)) }.toString()), "madeUp.png")
        logOut() // then in as another account
        logIn("guest2@example.com")
        home.findViewById<View>(R.id.ivMenu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvScan).performClick()
        idle(300)
        val scan = next() as ScanQRCodeActivity
        // Refused pictures come first and the good one last, since only the good one closes the
        // scanner.
        for (picture in listOf(bad, broken, stale, madeUp, good)) {
            scan.findViewById<View>(R.id.tvRight).performClick() // pick a picture
            idle(500)
            var req = shadowOf(scan).nextStartedActivityForResult
            // Skips other started activities until the picker's chooser intent.
            while (req.intent.action != Intent.ACTION_CHOOSER) req = shadowOf(scan).nextStartedActivityForResult
            shadowOf(scan).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            // A refused picture is detected by its toast, the good one by the scanner finishing.
            if (picture == good) idle(5000) { scan.isFinishing } else idle(5000) { toast() != null }
            if (picture == bad || picture == broken) assertEquals("Not a workspace share code", toast())
            if (picture == stale || picture == madeUp) { // refused: the server's word, the loading closed, the scanner stays
                assertEquals("invalid share code", toast())
                assertFalse(scan.isFinishing || ShadowDialog.getLatestDialog().isShowing)
            }
            // Clearing the toast lets the next picture's wait see its own toast, not this one;
            // after the good picture it is kept for the check below.
            if (picture != good) ShadowToast.reset()
        }
        assertEquals("Success!", toast())
        back()
        assertNames("Shared with me", "Work Space")
        // The fifth text of a shared row names the owner.
        assertEquals("From: owner@example.com", rows()[1][4])
        row(list, 1).findViewById<View>(R.id.ivShowMenu).performClick()
        idle(100)
        val menu = dialog().findViewById<RecyclerView>(R.id.rvMenu)
        // A shared workspace's menu offers Rename and Delete but not Share.
        assertEquals(listOf(listOf("Rename"), listOf("Delete")), rows(menu))
        row(menu, 1).performClick() // delete: shared/network/remove
        idle(1500)
        assertNames("Shared with me")
        // The delete is checked on the server too: the account has no shared networks left.
        assertEquals(0, cloud("network/info/list").getAsJsonArray("sharedNetworkList").size())
    }

    @Test
    fun job10_cloudCopyFollowsSequenceNumber() {
        AppHarness.launch()
        logIn("seq@example.com")
        assertNames("Work Space", "Shared with me")
        row(list, 0).performClick()
        val main = next() as MainActivity
        AppHarness.addLamps(main, 2)
        val mesh = (main.application as BaseApplication).mesh
        // Waits up to 30 s for the app's own traffic to raise the sequence number to 16.
        idle(30000) { mesh.sequenceNumber >= 16 } // status polling: an update every 16th message
        val cloudMesh = { cloud("network/info/list").getAsJsonArray("networkList")[0].asJsonObject["networkJson"].asJsonObject }
        idle(5000) { cloudMesh()["sequenceNumber"].asInt >= 16 }
        // The cloud copy must match the app's number exactly, not merely reach 16.
        assertEquals(mesh.sequenceNumber, cloudMesh()["sequenceNumber"].asInt)
        assertEquals(2, cloudMesh().getAsJsonArray("nodes").size())
        assertEquals(mesh.sequenceNumber, localMesh("Work Space").sequenceNumber)
    }

    /** Listing logged in: the copy with the newer sequence number wins (equal: the cloud's); the header row is always there. */
    @Test
    fun workspaceListRules() {
        AppHarness.launch()
        logIn("rules@example.com")
        assertNames("Work Space", "Shared with me") // no shared ones: header still shown
        val entry = cloud("network/info/list").getAsJsonArray("networkList")[0].asJsonObject
        fun cloudUpdate(name: String, seq: Int) {
            // deepCopy leaves entry untouched, so every update starts from the same original JSON.
            val json = entry["networkJson"].asJsonObject.deepCopy().also { it.addProperty("sequenceNumber", seq); it.addProperty("name", name) }
            cloud("network/info/update", JsonObject().also {
                it.addProperty("id", entry["id"].asInt); it.addProperty("networkName", name); it.add("networkJson", json)
            })
            // Resuming relists, which is when the app compares the two copies.
            back()
        }
        val key = localMesh("Work Space").key
        // Looked up by key, since the name changes with each update.
        fun local() = MeshUtil.instance.getLocalMesh(AccountUtil.instance.getUserId(), key)!!
        cloudUpdate("Cloud", 40) // cloud newer: its copy replaces the local one
        assertEquals(40, local().sequenceNumber)
        assertEquals("Cloud", local().name)
        cloudUpdate("Old", 10) // cloud older: the local copy stays
        assertEquals(40, local().sequenceNumber)
        assertEquals("Cloud", local().name)
        cloudUpdate("Same", 40) // equal: the cloud's copy
        assertEquals("Same", local().name)
    }
}
