/*
 * Lets the user switch the app's stored language code between Chinese and English, with two check
 * icons showing the current choice. Tapping a row that is not already selected saves the new code
 * through AppUtil, applies the matching locale, and posts a LanguageEvent on the bus so listeners
 * can react. Tapping the current choice only redraws the icons.
 */
package com.teltavo.mesh.lishuai.ui.page.person

import android.content.Context
import android.os.Bundle
import com.blankj.utilcode.util.LanguageUtils
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseActivity
import com.teltavo.mesh.lishuai.entity.event.LanguageEvent
import com.teltavo.mesh.lishuai.mvp.i.ILanguage
import com.teltavo.mesh.lishuai.mvp.p.LanguagePresenter
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.BusProvider
import kotlinx.android.synthetic.main.activity_language.*
import java.util.Locale

class LanguageActivity : BaseActivity<ILanguage, LanguagePresenter>(), ILanguage {

    override fun setLayoutId(): Int {
        return R.layout.activity_language
    }

    /**
     * Passes the base context through LanguageUtils so this screen's resources use the locale last
     * applied.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        LanguageUtils.attachBaseContext(newBase)
    }

    override fun initPresenter(): LanguagePresenter {
        return LanguagePresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { finish() }
        changeLanguage(AppUtil.getLanguage())
        // 1 = Chinese, 0 = English
        layoutZh.setOnClickListener {
            // Chinese posts the event before applying the locale, while English applies the locale
            // first; keep this order in mind if a listener reads the current locale.
            if (AppUtil.getLanguage() != 1) {
                AppUtil.setLanguage(1)
                BusProvider.getBus().post(LanguageEvent())
                LanguageUtils.applyLanguage(Locale.CHINA)
            }
            changeLanguage(1)
        }
        layoutEN.setOnClickListener {
            if (AppUtil.getLanguage() != 0) {
                AppUtil.setLanguage(0)
                LanguageUtils.applyLanguage(Locale.ENGLISH)
                BusProvider.getBus().post(LanguageEvent())
            }
            changeLanguage(0)
        }
    }

    /**
     * Code 0 checks the English icon and clears the Chinese one; code 1 does the reverse.
     */
    private fun changeLanguage(language: Int) {
        imgZh.setImageResource(if (language == 0) R.mipmap.ic_check_off else R.mipmap.ic_check_on)
        imgEn.setImageResource(if (language == 1) R.mipmap.ic_check_off else R.mipmap.ic_check_on)
    }

}
