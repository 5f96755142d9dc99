/*
 * Combines BaseView with a Telink EventListener for string-typed events. By default it logs each
 * event at warning level and gives an empty startScan hook.
 */
package com.teltavo.mesh.lishuai.mvp.i

import android.util.Log
import com.teltavo.mesh.lishuai.base.BaseView
import com.telink.ble.mesh.foundation.Event
import com.telink.ble.mesh.foundation.EventListener

interface BaseMeshView : BaseView, EventListener<String> {
    override fun performed(event: Event<String>?) {
        Log.w("BaseMeshView", event.toString())
    }
    fun startScan(){

    }
}
