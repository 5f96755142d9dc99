/*
 * Side drawer menu with four entries, each of which closes the drawer and then opens a page:
 * person, language, about or the QR scanner. The person and scanner entries check the account's
 * login state first and send a logged-out user to the login page instead. The language and about
 * entries open whether or not the user is logged in.
 */
package com.teltavo.mesh.lishuai.ui.popup

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.DrawerPopupView
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.entity.mesh.NodeInfo
import com.teltavo.mesh.lishuai.ui.page.ScanQRCodeActivity
import com.teltavo.mesh.lishuai.ui.page.person.AboutActivity
import com.teltavo.mesh.lishuai.ui.page.person.LanguageActivity
import com.teltavo.mesh.lishuai.ui.page.person.LoginActivity
import com.teltavo.mesh.lishuai.ui.page.person.PersonActivity
import com.teltavo.mesh.lishuai.ui.widget.i8ns.I18NTextView
import com.teltavo.mesh.lishuai.util.AccountUtil

class PopupMenu(context: Context) : DrawerPopupView(context) {

    private var mCallback: ((NodeInfo) -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.popup_menu
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<I18NTextView>(R.id.tvPerson).setOnClickListener {
            // Every entry dismisses the drawer first, so it is closed whichever page the branch
            // below opens.
            dismiss()
            if(AccountUtil.instance.isLogin()){
                ActivityUtils.startActivity(PersonActivity::class.java)
            } else {
                ActivityUtils.startActivity(LoginActivity::class.java)
            }
        }
        findViewById<I18NTextView>(R.id.tvLanguage).setOnClickListener {
            dismiss()
            ActivityUtils.startActivity(LanguageActivity::class.java)
        }
        findViewById<I18NTextView>(R.id.tvAbout).setOnClickListener {
            dismiss()
            ActivityUtils.startActivity(AboutActivity::class.java)
        }
        findViewById<I18NTextView>(R.id.tvScan).setOnClickListener {
            dismiss()
            // This uses the same login gate as the person entry, so without a login the scanner
            // page is never started from here.
            if(AccountUtil.instance.isLogin()){
                ActivityUtils.startActivity(ScanQRCodeActivity::class.java)
            } else {
                ActivityUtils.startActivity(LoginActivity::class.java)
            }
        }
    }

    override fun show(): BasePopupView {
        // Logs each display at error level, then returns the base popup from super.show.
        LogUtils.e("---show-")
        return super.show()
    }
}
