package com.teltavo.mesh.lishuai.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window

/**
 * Dialog with its layout from initLayout(); initAfter() runs once the layout is set.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun initLayout(): Int

    abstract fun initAfter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(initLayout())
        initAfter()
    }
}
