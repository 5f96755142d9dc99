/*
 * Handles sign-up for an IRegister view through PersonModel. getCode requests a verification code
 * for a phone number, and register then sends the user name, password, uuid and code. Both methods
 * show progress before the request and hide it in requestComplete. A 200 code reports success, and
 * any other code shows the server message as a toast.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.model.PersonModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IRegister

class RegisterPresenter : BasePresenter<IRegister>() {

    private val mPersonModel by lazy { PersonModel() }

    fun getCode(phone: String) {

        mView.showProgress("")

        mPersonModel.getCode(1,phone, mView.mContext(), object : MyRequestBack<String?>() {

            override fun requestSuccess(result: ResultBean<String?>) {
                if (result.code == 200) {
                    // A 200 reply with null data calls neither getCodeSuccess nor the toast, so
                    // only the progress indicator is hidden.
                    result.data?.let {
                        mView.getCodeSuccess(it)
                    }
                } else {
                    mView.showToast(result.msg)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hintProgress()
            }
        })
    }

    fun register(userName: String, pwd: String,uuid: String,code: String){

        mView.showProgress("")

        mPersonModel.register(userName, pwd,uuid,code, mView.mContext(), object : MyRequestBack<Any?>() {

            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    // Success is reported without passing on any data from the response.
                    mView.registerSuccess()
                } else {
                    mView.showToast(result.msg)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hintProgress()
            }
        })
    }
}
