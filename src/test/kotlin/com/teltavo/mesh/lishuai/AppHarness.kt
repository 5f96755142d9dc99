package com.teltavo.mesh.lishuai

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.telink.ble.mesh.foundation.MeshService
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.ui.LoadingDialog
import com.teltavo.mesh.lishuai.ui.page.MainActivity
import com.teltavo.mesh.lishuai.util.AccountUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import stubs.server.CloudServer
import java.io.File
import java.io.FileOutputStream

/** Starts the app as a phone would: the cloud server replacement, permissions granted, the launcher activity. */
object AppHarness {
    private var server: CloudServer? = null

    fun server(): CloudServer {
        val s = server ?: CloudServer.start(0).also { server = it }
        System.setProperty("cloud.server", "http://127.0.0.1:${s.port()}/")
        return s
    }

    fun grantAll() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA
        )
    }

    private var lastApp: BaseApplication? = null

    /** The launcher activity, resolved from the manifest like a home screen does. */
    fun launch(): Activity {
        server(); grantAll()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // as a phone has: the app's files stay in its sandbox
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        if (app !== lastApp) { // a new test: utilcode and AccountUtil statics still hold the last test's app and settings
            lastApp = app; Utils.init(app); SPUtils.getInstance().clear(true); AccountUtil.instance.logout()
        }
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).also { launched = it }.setup().get()
        idle()
        return activity
    }

    /** The launcher activity's controller from the last launch(), to come back to it (pause, resume). */
    lateinit var launched: ActivityController<Activity>

    /** The activity the app started last (earlier starts dropped), created and shown. */
    fun next(): Activity {
        val app = RuntimeEnvironment.getApplication()
        var intent = shadowOf(app).nextStartedActivity!!
        while (true) intent = shadowOf(app).nextStartedActivity ?: break
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Registers [account] (code from the cloud server) and logs it in through the app's screens, from the
     * launcher's drawer; then closes PersonActivity and comes back to the launcher.
     */
    fun logIn(account: String, password: String = "pw1") {
        launched.get().findViewById<View>(R.id.ivMenu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvPerson).performClick()
        idle(200)
        val login = next()
        login.findViewById<View>(R.id.tvRegister).performClick()
        val reg = next()
        reg.findViewById<EditText>(R.id.edtAccount).setText(account)
        reg.findViewById<View>(R.id.btnVerify).performClick()
        idle(10000) { !reg.findViewById<View>(R.id.btnVerify).isEnabled } // the code request came back
        reg.findViewById<EditText>(R.id.edtPassword).setText(password)
        reg.findViewById<EditText>(R.id.edtVerify).setText(server().lastCode(account))
        reg.findViewById<View>(R.id.btnConfirm).performClick()
        idle(10000) { reg.isFinishing }
        login.findViewById<EditText>(R.id.edtAccount).setText(account)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<View>(R.id.btnConfirm).performClick()
        idle(10000) { login.isFinishing }
        next().finish()
        launched.pause().resume()
        idle(300)
    }

    /** Runs the main looper (and waits for background requests) until [done] or the timeout. */
    fun idle(timeoutMs: Long = 3000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Like idle, but the main looper's clock keeps pace with real time, so postDelayed work comes due. */
    fun idleTimed(timeoutMs: Long = 3000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        var last = System.currentTimeMillis()
        while (true) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last))
            last = now
            if (done()) return true
            if (now > end) return false
            Thread.sleep(20)
        }
    }

    val mesh get() = BaseApplication.getInstance().mesh

    fun str(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    /** The frames that the simulated lamp at [adr] has taken, as hex. */
    fun frames(adr: Int) = MeshService.getInstance().framesTaken(adr).map { f -> f.joinToString("") { "%02X".format(it) } }

    /** The popup on top (the loading dialog aside). */
    fun popup(): View = ShadowDialog.getShownDialogs().last { it !is LoadingDialog && it.isShowing }.window!!.decorView

    fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Row [pos] of a list, laid out as on screen. */
    fun row(rv: RecyclerView, pos: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Launches the app and opens the workspace [name] by its row in WorkSpaceActivity: the MainActivity it starts. */
    fun openWorkspace(name: String = "Work Space"): MainActivity {
        val rv = launch().findViewById<RecyclerView>(R.id.rvWorkSpace)
        val pos = (0 until rv.adapter!!.itemCount).first { texts(row(rv, it)).contains(name) }
        row(rv, pos).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        mainController = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle(300)
        return mainController.get()
    }

    /** After a test: closes what it opened and stops background work, so none of it runs into the next test. */
    fun tearDown() {
        if (::mainController.isInitialized) runCatching { mainController.pause().stop().destroy() }
        if (::launched.isInitialized) runCatching { launched.pause().stop().destroy() }
        io.reactivex.schedulers.Schedulers.shutdown(); io.reactivex.schedulers.Schedulers.start()
    }

    /** The controller of the MainActivity the last openWorkspace() built (to close it: pause, stop, destroy). */
    lateinit var mainController: ActivityController<MainActivity>

    /**
     * Adds the first [n] lamps the scan finds through the app's own UI: the scan list shown while the
     * workspace has no lamps, else the search popup of the refresh button; then Connect, until all are in and online.
     */
    fun addLamps(main: MainActivity, n: Int) {
        val mesh = (RuntimeEnvironment.getApplication() as BaseApplication).mesh
        val target = mesh.devices.size + n
        val inline = main.findViewById<View>(R.id.rvSearch)
        val rv: RecyclerView
        if (inline.visibility == View.VISIBLE) rv = inline as RecyclerView
        else {
            main.findViewById<View>(R.id.ivRefresh).performClick()
            rv = (ShadowDialog.getLatestDialog().findViewById<View>(R.id.rvSearch)) as RecyclerView
        }
        idle { rv.adapter!!.itemCount >= n }
        for (i in 0 until n) row(rv, i).performClick()
        (rv.rootView.findViewById<View>(R.id.btnConnect) ?: rv.rootView.findViewById(R.id.tvConnect)).performClick()
        idle(10000) { mesh.devices.size == target && mesh.devices.all { it.isOnline } }
        idle(300)
    }
}
