/*
 * Receives a uuid when a code request succeeds, and a bare reset-success signal.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

/**
 * Password reset callbacks.
 */
interface IResetPwd :BaseView{
fun getCodeSuccess(uuid: String)
fun resetPwdSuccess()
}
