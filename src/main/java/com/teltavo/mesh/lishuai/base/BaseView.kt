/*
 * Contract a presenter uses to reach its screen: a Context, toast and status messages, and calls
 * to show and hide progress.
 */
package com.teltavo.mesh.lishuai.base

import android.content.Context

interface BaseView {
    fun mContext() : Context
    fun showToast(msg:String)
    fun showSuccess(str : String)
    fun showInfo(msg: String)
    fun showErr(msg: String)
    fun showWrong(wrong: String)
    fun showProgress(msg : String)
    fun hintProgress()
}
