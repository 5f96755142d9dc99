/*
 * Adds no members to BaseView. It only gives this view its own type.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView

interface ILanguage :BaseView{

}
