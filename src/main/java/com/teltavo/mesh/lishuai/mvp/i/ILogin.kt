/*
 * Reports a login result: the failure cause, or a token string on success.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

/**
 * Login outcome callbacks.
 */
interface ILogin : BaseView {
    fun loginError(throwable: Throwable)
    fun loginSuccess(token: String)
}
