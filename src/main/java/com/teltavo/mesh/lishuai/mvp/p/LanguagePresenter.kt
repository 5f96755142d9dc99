/*
 * Presenter for an ILanguage view; it inherits all behaviour from BasePresenter.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.mvp.i.ILanguage

class LanguagePresenter : BasePresenter<ILanguage>() {
}
