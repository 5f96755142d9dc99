/*
 * Adds one success callback to BaseView. It takes no arguments and carries no result.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

interface IScanQRCode :BaseView{
    fun onSuccess()

}
