package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

/**
 * Registration callbacks. The uuid passed with the sent code may be null.
 */
interface IRegister : BaseView {
fun getCodeSuccess(uuid: String?)
fun registerSuccess()
}
