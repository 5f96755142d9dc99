package com.teltavo.mesh.lishuai

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.teltavo.mesh.lishuai.AppHarness.idle
import com.teltavo.mesh.lishuai.AppHarness.row
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.util.AccountUtil
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WorkspaceJobsTest {
    @After
    fun logOut() = AccountUtil.getInstance().logout()

    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)) }

    private fun View.findViewWithText(t: String): View =
        ArrayList<View>().also { findViewsWithText(it, t, View.FIND_VIEWS_WITH_TEXT) }.first()

    private fun cloud(path: String, body: String? = null): String {
        val c = java.net.URL(System.getProperty("cloud.server") + "prod-api/" + path).openConnection() as java.net.HttpURLConnection
        c.setRequestProperty("Authorization", AccountUtil.getInstance().getToken())
        c.setRequestProperty("Content-Type", "application/json")
        if (body != null) { c.doOutput = true; c.outputStream.use { it.write(body.toByteArray()) } }
        return c.inputStream.reader().readText()
    }

    private fun dialogView() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun add(home: android.app.Activity, name: String? = null) {
        home.findViewById<View>(R.id.ivAdd).performClick()
        println("=== add popup ${texts(dialogView())}")
        if (name != null) (dialogView().findViewWithText("Work Space") as android.widget.EditText).setText(name)
        dialogView().findViewWithText("OK").performClick()
        idle(1500)
    }

    private fun menu(rv: RecyclerView, name: String, item: String) {
        val pos = rows(rv).indexOfFirst { it.contains(name) }
        row(rv, pos).findViewById<View>(R.id.ivShowMenu).performClick()
        idle(100)
        val menu = dialogView().findViewById<RecyclerView>(R.id.rvMenu)
        println("=== menu ${rows(menu)}")
        row(menu, rows(menu).indexOfFirst { it.contains(item) }).performClick()
        idle(100)
    }

    private fun short(j: String) = j.replace(Regex("\\{\"createIndex.*?oobPairs\":\\[\\]\\}"), "{..}")

    @Test
    fun explore() {
        val home = AppHarness.launch()
        val rv = home.findViewById<RecyclerView>(R.id.rvWorkSpace)
        AppHarness.logIn("ann@example.com")
        idle(2000)
        add(home, "Lab")
        add(home)
        println("=== rows ${rows(rv)}")
        println("=== server " + short(cloud("front/network/info/list")))
        menu(rv, "Lab", "Rename")
        dialogView().findViewById<android.widget.EditText>(R.id.edtNum).setText("Studio")
        dialogView().findViewById<View>(R.id.btnConfirm).performClick()
        idle(1000)
        menu(rv, "Work Space03", "Delete")
        idle(1500)
        println("=== rows ${rows(rv)} toast=${ShadowToast.getTextOfLatestToast()}")
        println("=== server " + short(cloud("front/network/info/list")))
        menu(rv, "Studio", "Share")
        val share = AppHarness.next()
        idle(2000) { share.findViewById<android.widget.ImageView>(R.id.imgQRCode).drawable != null }
        val bmp = (share.findViewById<android.widget.ImageView>(R.id.imgQRCode).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        val good = java.io.File(home.cacheDir, "good.png").also { f -> f.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        val bad = java.io.File(home.cacheDir, "bad.png").also { f -> f.outputStream().use { cn.bingoogolapple.qrcode.zxing.QRCodeEncoder.syncEncodeQRCode("hello", 300, android.graphics.Color.BLACK, android.graphics.Color.WHITE, null).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) } }
        share.finish()
        // log out: drawer -> person -> logout
        home.findViewById<View>(R.id.ivMenu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvPerson).performClick()
        idle(300)
        val person = AppHarness.next()
        person.findViewById<View>(R.id.btnConfirm).performClick()
        AppHarness.next().finish()
        AppHarness.launched.pause().resume(); idle(1000)
        println("=== rows guest ${rows(rv)} mode=${AccountUtil.getInstance().loginMode()}")
        AppHarness.logIn("bob@example.com")
        idle(1500)
        println("=== rows bob ${rows(rv)}")
        home.findViewById<View>(R.id.ivMenu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvScan).performClick()
        idle(300)
        val scan = AppHarness.next()
        println("=== scan ${scan.javaClass.simpleName} toast=${ShadowToast.getTextOfLatestToast()}")
        for (f in listOf(bad, good)) {
            scan.findViewById<View>(R.id.tvRight).performClick()
            idle(500) { org.robolectric.Shadows.shadowOf(scan).peekNextStartedActivityForResult() != null }
            val req = org.robolectric.Shadows.shadowOf(scan).nextStartedActivityForResult
            println("=== picker ${req.intent}")
            org.robolectric.Shadows.shadowOf(scan).receiveResult(req.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(f)))
            idle(2000) { scan.isFinishing }
            println("=== after ${f.name} toast=${ShadowToast.getTextOfLatestToast()} finishing=${scan.isFinishing}")
        }
        AppHarness.launched.pause().resume(); idle(1500)
        println("=== rows bob ${rows(rv)}")
        menu(rv, "Studio", "Delete")
        idle(1500)
        println("=== rows bob ${rows(rv)} toast=${ShadowToast.getTextOfLatestToast()}")
    }
}
