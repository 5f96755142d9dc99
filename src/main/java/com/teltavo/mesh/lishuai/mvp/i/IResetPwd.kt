package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

/**
 * Password reset callbacks. The uuid passed with the sent code may be null.
 */
interface IResetPwd :BaseView{
fun getCodeSuccess(uuid: String?)
fun resetPwdSuccess()
}
