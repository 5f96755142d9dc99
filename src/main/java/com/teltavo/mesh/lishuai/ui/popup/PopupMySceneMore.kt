/*
 * Bottom popup that offers rename, edit, top and delete actions for a scene, forwarding each as an
 * Option together with the stored scene to the callback. Taps do not close the popup, so the
 * callback owner decides when to dismiss it. Edit and delete are hidden for users who are not the
 * mesh owner.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.LSSceneBean
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView

class PopupMySceneMore(context: Context) : BottomPopupView(context) {

    enum class Option {
        Rename, Edit, Top, Delete
    }

    private var mScene: LSSceneBean? = null
    /**
     * Null until setCallback runs; taps before then do nothing.
     */
    private var mCallback: ((LSSceneBean?, Option) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_my_scene_more
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<I18NTextView>(R.id.tvRename).setOnClickListener {
            mCallback?.invoke(mScene, Option.Rename)
        }
        findViewById<I18NTextView>(R.id.tvEdit).setOnClickListener {
            mCallback?.invoke(mScene, Option.Edit)
        }
        findViewById<I18NTextView>(R.id.tvDelDev).setOnClickListener {
            mCallback?.invoke(mScene, Option.Delete)
        }
        findViewById<I18NTextView>(R.id.tvTop).setOnClickListener {
            mCallback?.invoke(mScene, Option.Top)
        }
        // Ownership is read only here in onCreate, so a later change in isOwner does not show or
        // hide these entries again.
        if(!BaseApplication.getInstance().mesh.isOwner){
            findViewById<I18NTextView>(R.id.tvEdit).visibility = View.GONE
            findViewById<I18NTextView>(R.id.tvDelDev).visibility = View.GONE
        }
    }

    fun setCallback(callback: (LSSceneBean?, Option) -> Unit) {
        mCallback = callback
    }

    override fun show(): BasePopupView {
        LogUtils.e("---show-")
        return super.show()
    }
}
