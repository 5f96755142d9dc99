/*
 * Sends a login request through PersonModel and reports the outcome to the ILogin view. A progress
 * indicator is shown before the request and hidden in requestComplete. A 200 code calls
 * loginSuccess, and any other code shows the server message as a toast. Errors go to loginError
 * after the base handler runs.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.model.PersonModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.ILogin

class LoginPresenter : BasePresenter<ILogin>() {

    /**
     * Created on the first call to login.
     */
    private val mPersonModel by lazy { PersonModel() }

    fun login(userName: String, pwd: String) {

        mView.showProgress("")

        mPersonModel.login(userName, pwd, mView.mContext(), object : MyRequestBack<String?>() {

            override fun requestSuccess(result: ResultBean<String?>) {
                if (result.code == 200) {
                    // Null data is passed on as an empty string, so loginSuccess never receives
                    // null.
                    mView.loginSuccess(result.data ?: "")
                } else {
                    mView.showToast(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.loginError(throwable)
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hintProgress()
            }
        })
    }
}
