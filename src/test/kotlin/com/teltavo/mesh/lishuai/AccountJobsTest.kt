/*
 * Drives the account, network-check, language and about screens through their real views against
 * the CloudServer stub that AppHarness starts. Each test first calls AppHarness.launch(), which
 * sets the launcher controller that menu needs and the server address that otherPhoneLogsIn reads.
 * Helpers reach each new screen with next() and wait with idle until a screen finishes, a toast
 * appears or a dialog shows. tearDown closes the activities and restarts RxJava's schedulers, so
 * background work does not reach the next test.
 */
package com.teltavo.mesh.lishuai

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.teltavo.mesh.lishuai.AppHarness.idle
import com.teltavo.mesh.lishuai.AppHarness.next
import com.teltavo.mesh.lishuai.AppHarness.texts
import com.teltavo.mesh.lishuai.model.ProductUtil
import com.teltavo.mesh.lishuai.ui.page.person.LoginActivity
import com.teltavo.mesh.lishuai.ui.page.person.PersonActivity
import com.teltavo.mesh.lishuai.util.AccountUtil
import stubs.server.CloudServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Jobs 11-19 (account, network check, language, about) from the app's start, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @After
    fun tearDown() = AppHarness.tearDown()

    /**
     * Starts the stub on first use, and on every read points the cloud.server property at its
     * port.
     */
    private val server get() = AppHarness.server()

    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)
    /**
     * findViewsWithText also returns views whose text merely contains the wanted text, ignoring
     * case. single keeps the exact match and throws when there are none or several.
     */
    private fun dialogClick(text: String) = ArrayList<View>().also {
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT)
    }.single { (it as TextView).text == text }.performClick()

    /** A drawer entry of the launcher: the screen it opens. */
    private fun menu(id: Int): Activity {
        // The drawer is a dialog opened by the launcher's menu button, so the entry is looked up
        // in the latest dialog.
        AppHarness.launched.get().findViewById<View>(R.id.ivMenu).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle(200)
        return next()
    }

    /** On RegisterActivity or ResetPwdActivity: asks a code for [account] and waits for the countdown. */
    private fun Activity.askCode(account: String) {
        type(R.id.edtAccount, account)
        click(R.id.btnVerify)
        // The verify button turning disabled marks the code request as answered. A timeout here is
        // not checked, so a failed request surfaces in the caller's asserts.
        idle(10000) { !findViewById<View>(R.id.btnVerify).isEnabled }
    }

    /** From LoginActivity: registers [account] with the code the server sent; the register screen. */
    private fun register(login: Activity, account: String, pwd: String = "pw1"): Activity {
        login.click(R.id.tvRegister)
        return next().apply {
            askCode(account)
            type(R.id.edtPassword, pwd)
            // lastCode returns the code the stub issued for this account, so the app gets back
            // exactly what it asked for.
            type(R.id.edtVerify, server.lastCode(account))
            click(R.id.btnConfirm)
            idle(10000) { isFinishing }
        }
    }

    private fun logIn(login: Activity, account: String, pwd: String) {
        // Cleared first, so an earlier toast can neither end the wait below nor pass for this
        // attempt's reply.
        ShadowToast.reset()
        login.type(R.id.edtAccount, account)
        login.type(R.id.edtPassword, pwd)
        login.click(R.id.btnConfirm)
        idle(10000) { login.isFinishing || toast() != null }
    }

    /** The same account logs in on another phone: the server drops this phone's token. */
    private fun otherPhoneLogsIn(account: String, pwd: String = "pw1") {
        // Logs in with the same credentials straight against the stub, outside the app, so the
        // token the app holds is no longer accepted.
        val c = URL(System.getProperty("cloud.server") + "prod-api/front/login").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"username":"$account","password":"$pwd"}""".toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    @Test
    fun job11_verificationCode() {
        AppHarness.launch()
        menu(R.id.tvPerson).click(R.id.tvRegister)
        val reg = next()
        reg.askCode("code@example.com")
        assertNotNull(server.lastCode("code@example.com"))
        // idle runs only tasks already due and leaves the looper clock in place, so the countdown
        // has not ticked yet.
        assertEquals("(120s)", reg.text(R.id.btnVerify))
    }

    @Test
    fun job12_register() {
        AppHarness.launch()
        val reg = register(menu(R.id.tvPerson), "reg@example.com")
        assertTrue(reg.isFinishing)
        assertEquals(reg.getString(R.string.hint_register_success), toast())
    }

    @Test
    fun job13_logIn() {
        AppHarness.launch()
        val login = menu(R.id.tvPerson)
        register(login, "log@example.com")
        // The failed attempt keeps the login screen open for the second try, and its toast is the
        // stub's message.
        logIn(login, "log@example.com", "wrong")
        assertEquals("wrong account or password", toast())
        logIn(login, "log@example.com", "pw1")
        assertTrue(login.isFinishing)
        // The token lands in SPUtils, which launch() clears whenever a new test's application
        // appears.
        assertTrue(SPUtils.getInstance().getString("token").isNotEmpty())
        assertTrue(next() is PersonActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job14_profile() {
        AppHarness.launch()
        AppHarness.logIn("pro@example.com")
        val person = menu(R.id.tvPerson)
        val img = person.findViewById<ImageView>(R.id.imgHeader)
        // The header picture arrives asynchronously, so the pixel is read only once a drawable is
        // set.
        idle(10000) { img.drawable != null }
        assertEquals("pro@example.com", person.text(R.id.tvName))
        assertEquals("pro@example.com", person.text(R.id.tvAccount))
        // NATIVE graphics gives real pixels. Alpha is masked off, so only RGB is compared with the
        // colour the stub drew for this account's file name.
        val shown = (img.drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) and 0xFFFFFF }
        assertEquals(CloudServer.avatarColor("${Math.abs("pro@example.com".hashCode())}.png"), shown) // this account's own picture
    }

    @Test
    fun job15_logOutAndKickedAccount() {
        AppHarness.launch()
        AppHarness.logIn("out@example.com")
        menu(R.id.tvPerson).click(R.id.btnConfirm)
        val login = next()
        assertTrue(login is LoginActivity && !AccountUtil.instance.isLogin())
        logIn(login, "out@example.com", "pw1")
        otherPhoneLogsIn("out@example.com")
        val person = menu(R.id.tvPerson)
        // With the token dropped, the profile screen ends up showing a dialog. The wait takes any
        // showing dialog, and the next lines check its text.
        idle(10000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val kicked = RuntimeEnvironment.getApplication().getString(R.string.hint_account_kicked)
        assertTrue(dialogTexts().contains(kicked))
        dialogClick(RuntimeEnvironment.getApplication().getString(R.string.login))
        assertTrue(next() is LoginActivity)
        assertTrue(person.isFinishing) // the empty profile is not left under the log-in
        assertFalse(AccountUtil.instance.isLogin())
    }

    @Test
    fun job16_resetPassword() {
        AppHarness.launch()
        val login = menu(R.id.tvPerson)
        register(login, "rst@example.com", "old")
        login.click(R.id.tvForget)
        val reset = next()
        reset.askCode("rst@example.com")
        reset.type(R.id.edtPassword, "new")
        reset.type(R.id.edtVerify, server.lastCode("rst@example.com"))
        reset.click(R.id.btnConfirm)
        idle(10000) { reset.isFinishing }
        assertEquals(reset.getString(R.string.hint_reset_pwd_success), toast())
        logIn(login, "rst@example.com", "new")
        assertTrue(next() is PersonActivity)
    }

    @Test
    fun job17_networkCheck() {
        AppHarness.launch()
        val login = menu(R.id.tvPerson)
        val before = ShadowDialog.getLatestDialog()
        login.click(R.id.tvLishua) // (tvBaidu pings an outside host: never clicked here)
        assertTrue(ShadowDialog.getLatestDialog() === before) // ping runs off the UI thread: no popup yet
        // Comparing identity with the dialog held before tells a new popup from the old one. The
        // ping gets up to 15 s.
        idle(15000) { ShadowDialog.getLatestDialog() !== before }
        val popup = dialogTexts()
        assertEquals("127.0.0.1", popup[0])
        assertEquals("ping 结果：success", popup[1])
    }

    @Test
    fun job18_language() {
        AppHarness.launch()
        val white = { ProductUtil.instance.getProductList().first().classifyBean.menuList.first().menuName }
        val lang = menu(R.id.tvLanguage)
        // Each pass switches language, then attempts a log-in with an unregistered account just to
        // send a request. It then checks the button label, the language the stub last received and
        // the first product menu name together.
        for ((layout, expect) in listOf(R.id.layoutZh to listOf("登录", "zh-CN", "白光"), R.id.layoutEN to listOf("Log in", "en-US", "White"))) {
            lang.click(layout)
            val login = menu(R.id.tvPerson)
            logIn(login, "nobody@example.com", "x")
            assertEquals(expect, listOf(login.text(R.id.btnConfirm), server.lastLanguage(), white()))
        }
    }

    @Test
    fun job19_about() {
        AppHarness.launch()
        assertEquals("LS Mesh  V1.0.0", menu(R.id.tvAbout).text(R.id.tvVersion))
    }

    @Test
    fun codeGoesByEmailOrPhone() {
        AppHarness.launch()
        val login = menu(R.id.tvPerson)
        login.click(R.id.tvRegister)
        // A phone number is accepted where an email was, and the stub issues a code for it.
        next().askCode("13800000001")
        assertNotNull(server.lastCode("13800000001"))
        login.click(R.id.tvForget)
        val reset = next()
        reset.type(R.id.edtAccount, "none@example.com")
        reset.click(R.id.btnVerify)
        idle(10000) { toast() != null }
        assertEquals("account not registered", toast())
    }

    @Test
    fun unauthorizedReplyOffersOfflineMode() {
        AppHarness.launch()
        AppHarness.logIn("off@example.com")
        otherPhoneLogsIn("off@example.com")
        // A second launch in the same test keeps the application, so launch() skips its reset and
        // the refused token is reused.
        AppHarness.launch() // the app starts again: its workspace list is refused
        idle(10000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        dialogClick(RuntimeEnvironment.getApplication().getString(R.string.offline_mode))
        assertEquals(AccountUtil.LoginMode.AccountOffLine, AccountUtil.instance.loginMode())
        assertEquals("off@example.com", AccountUtil.instance.getUserId())
        // Offline mode keeps the account's id and leaves the launcher in place, starting no
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun emptyFieldsRefused() {
        AppHarness.launch()
        val login = menu(R.id.tvPerson)
        login.type(R.id.edtAccount, "emp@example.com")
        // Every missing-field click below must be refused inside the app: no screen finishes and,
        // as the last assert checks, no toast appears.
        login.click(R.id.btnConfirm) // no password typed
        login.click(R.id.tvRegister)
        val reg = next()
        reg.click(R.id.btnVerify)
        reg.askCode("emp@example.com")
        reg.type(R.id.edtPassword, "pw1")
        reg.click(R.id.btnConfirm) // no code typed
        idle(300)
        login.click(R.id.tvForget)
        next().click(R.id.btnVerify)
        idle(300)
        assertFalse(login.isFinishing || reg.isFinishing)
        assertNull(toast())
    }
}
