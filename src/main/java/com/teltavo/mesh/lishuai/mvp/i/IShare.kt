/*
 * Adds one argument-free callback that signals a QR code put succeeded.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

interface IShare :BaseView{
    fun putQRCodeSuccess()
}
