/*
 * Loads the current user's info through PersonModel for an IPerson view. A 200 code with non-null
 * data calls onUserInfo, and a 401 code calls unauthorized. Any other code, or a 200 reply with
 * null data, calls nothing on the view. No progress indicator is shown.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.entity.UserBean
import com.teltavo.mesh.lishuai.model.PersonModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IPerson

class PersonPresenter : BasePresenter<IPerson>() {

    private val mPersonModel by lazy { PersonModel() }

    fun getUserInfo(){

        mPersonModel.getUserInfo(mView.mContext(),object : MyRequestBack<UserBean?>() {

            override fun requestSuccess(result: ResultBean<UserBean?>) {
                if (result.code == 200) {
                    result.data?.let {
                        mView.onUserInfo(it)
                    }
                } else if (result.code == 401) {
                    mView.unauthorized()
                }
            }
        })
    }
}
