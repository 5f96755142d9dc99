/*
 * Keeps the app's login state in one process-wide instance. Login mode, token and user name are
 * written to SPUtils storage as they change, and the mode is read back when the instance is first
 * created. setLogin, offline and logout move between the three LoginMode values, and the query
 * methods combine the in-memory mode with the stored values. The merge flag lives only in memory,
 * so it is set by setLogin and starts false again in a new process.
 */
package com.teltavo.mesh.lishuai.util

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils

/**
 * 登陆公有信息
 */
class AccountUtil private constructor() {

    val GUEST_NAME = "guest"
    companion object {
        /**
         * Created on first access under a lock, so the stored mode is loaded once.
         */
        val instance: AccountUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AccountUtil()
        }
    }
    /**
     * In-memory copy of the token; while it is empty, getToken reads the stored one instead.
     */
    private var token: String = ""

    private var  loginMode = LoginMode.Guest

    /*--------------------登陆模式-------------------------*/
    enum class LoginMode {
        /*--------------------帐号登陆-------------------------*/
        AccountLogin,
        /*--------------------帐号离线-------------------------*/
        AccountOffLine,
        /*--------------------游客登陆-------------------------*/
        Guest
    }

    //是否需要合并
    private var needMerge = false


    init {
        val str = SPUtils.getInstance().getString("loginMode")
        LogUtils.e("AccountUtil---mode=$str")
        // An empty or missing stored value keeps Guest; any other value must be an exact LoginMode
        // name or valueOf throws.
        if(!TextUtils.isEmpty(str)) {
            loginMode = LoginMode.valueOf(str)
        }
    }

    fun setLogin(token: String, userName: String) {
        needMerge = true
        setLoginMode(LoginMode.AccountLogin)
        setToken(token)
        setUserName(userName)
    }

    private fun setToken(token: String) {
        this.token = token //Cache it
        SPUtils.getInstance().put("token", token)
    }

    private fun setUserName(userName: String) {
        SPUtils.getInstance().put("userName", userName)
    }

    fun setLoginMode(mode: LoginMode) {
        this.loginMode = mode
        SPUtils.getInstance().put("loginMode", mode.toString())
    }

    fun getToken(): String? {
        return if (TextUtils.isEmpty(token)) SPUtils.getInstance().getString("token") else token
    }


    //是否包含帐号登陆
    fun needMerge(): Boolean {
        // True only after setLogin in this process and while the mode is still AccountLogin, so
        // going offline or logging out turns it off without clearing the flag.
        return needMerge && (loginMode == LoginMode.AccountLogin)
    }

    fun logout() {
        token = ""
        setToken("")
        setUserName("")
        setLoginMode(LoginMode.Guest)
    }


    fun offline() {
        setLoginMode(LoginMode.AccountOffLine)
    }

    /**
     * token if null or not
     */
    fun isLogin(): Boolean {
        // Depends on the token, not the mode: offline keeps the stored token, so an offline
        // account still counts as logged in.
        return !TextUtils.isEmpty(getToken())
    }

    fun loginMode(): LoginMode {
        return loginMode
    }

    fun getUserId(): String {
        // Guests share one fixed id; other modes use the stored user name, and a null from storage
        // falls back to the guest id.
        if (loginMode == LoginMode.Guest) {
            return GUEST_NAME
        }
        return SPUtils.getInstance().getString("userName") ?: GUEST_NAME
    }
}
