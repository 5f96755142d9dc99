/*
 * Delivers user info as a UserBean, or signals an unauthorized state without arguments.
 */
package com.teltavo.mesh.lishuai.mvp.i

import com.teltavo.mesh.lishuai.base.BaseView
import com.teltavo.mesh.lishuai.entity.UserBean

interface IPerson : BaseView {
    fun onUserInfo(userBean: UserBean)
    fun unauthorized()

}
