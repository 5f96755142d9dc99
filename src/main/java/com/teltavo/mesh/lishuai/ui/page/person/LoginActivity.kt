/*
 * Sends the entered account and password to the presenter to log in. On success it stores the
 * token and opens the person screen. Links lead to password reset and to registration. Two extra
 * labels ping either a fixed public host or the API server host on a background thread, then show
 * the result string in a popup on the UI thread.
 */
package com.teltavo.mesh.lishuai.ui.page.person

import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.XPopup
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.model.network.BaseRxApiManager
import com.teltavo.mesh.lishuai.mvp.i.ILogin
import com.teltavo.mesh.lishuai.mvp.p.LoginPresenter
import com.teltavo.mesh.lishuai.util.AccountUtil
import kotlinx.android.synthetic.main.activity_login.*
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.concurrent.thread

class LoginActivity : BaseActivity<ILogin, LoginPresenter>(), ILogin {
    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initPresenter(): LoginPresenter {
        return LoginPresenter()
    }


    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
        tvForget.setOnClickListener { ActivityUtils.startActivity(ResetPwdActivity::class.java) }
        tvRegister.setOnClickListener { ActivityUtils.startActivity(RegisterActivity::class.java) }
        btnConfirm.setOnClickListener {
            val account: String = edtAccount.text.toString()
            val password: String = edtPassword.text.toString()
            // If the account or password is empty, the tap is ignored: no request is sent and no
            // message is shown.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                return@setOnClickListener
            }
            mPresenter.login(account, password)
        }
        tvBaidu.setOnClickListener { thread {
            // Ping runs on a worker thread; the popup appears on the UI thread after the command
            // exits.
            val ping = ping("www.baidu.com")

            runOnUiThread { XPopup.Builder(this)
                .asInputConfirm("www.baidu.com", "ping 结果：$ping") {

                }.show() }
            
        } }
        tvLishua.setOnClickListener { thread {
            // Works like the label above, but targets the host configured in BaseRxApiManager.
            val ping = ping(BaseRxApiManager.serverHost)
            runOnUiThread { XPopup.Builder(this)
                .asInputConfirm(BaseRxApiManager.serverHost, "ping 结果：$ping") {

                }.show() }
        } }
    }

    // Runs the system ping command against the given host and reports the outcome
    fun ping(ip: String): String {
        // Stays "failed" unless the process exits with status 0, or an exception replaces it with
        // the exception's name or message.
        var resultString = "failed"
        var process: Process? = null
        try {
            // -c 3 sends three echo requests and -w 100 limits the whole run to 100 seconds, so
            // this call can block its thread for that long; it must not run on the UI thread.
            process = Runtime.getRuntime().exec("ping -c 3 -w 100 $ip")
            val inputStream = process.inputStream
            val inputReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuffer = StringBuffer()
            var content: String?
            while (inputReader.readLine().also { content = it } != null) {
                stringBuffer.append(content)
            }
            val status = process.waitFor()
            if (status == 0) {
                resultString = "success"
            } else {
                resultString = "failed"
            }
        } catch (e: IOException) {
            resultString = "IOException"
        } catch (e: InterruptedException) {
            resultString = "InterruptedException"
        }catch (e: Exception) {
            // Uses the exception's class name when its message is null.
            resultString = e.message?:e.javaClass.simpleName
        } finally {
            // Destroys the process on every path, including after a normal exit.
            process?.destroy()
        }
        return resultString;
    }

    override fun loginSuccess(token: String) {
        // Saves the account as the edit field holds it now, not a copy of the value that was sent
        // to login.
        AccountUtil.instance.setLogin(token, edtAccount.text.toString())
        ActivityUtils.startActivity(PersonActivity::class.java)
        finish()
    }

    override fun loginError(throwable: Throwable) {
    }

}
