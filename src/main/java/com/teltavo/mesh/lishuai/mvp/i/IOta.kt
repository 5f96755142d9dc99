/*
 * Callbacks that report a version check result, version strings, texts to display, write progress
 * as a page index, and final success or a failure message.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

/**
 * OTA screen callbacks.
 */
interface IOta : BaseView {
    fun checkSuccess(needUpdate: Boolean)
    fun newVersion(version: String)
    fun onSuccess()
    fun showTitle(text: String)
    fun deviceVersion(version: String)
    fun showMsg(text: String)
    fun showUpdateMsg(text: String)
    fun onWriteProgress(pageIndex: Int)
    fun onFailure(msg: String)
}
