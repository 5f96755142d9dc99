/*
 * Receives a uuid when a code request succeeds, and a bare registration-success signal.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

/**
 * Registration callbacks.
 */
interface IRegister : BaseView {
fun getCodeSuccess(uuid: String)
fun registerSuccess()
}
