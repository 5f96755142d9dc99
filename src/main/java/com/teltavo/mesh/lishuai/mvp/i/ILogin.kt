package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

/**
 * Login outcome callbacks. Both the error and the token may be null.
 */
interface ILogin : BaseView {
    fun loginError(throwable: Throwable?)
    fun loginSuccess(token: String?)
}
