/*
 * Drives a password-reset screen through two server calls on a lazily created PersonModel. getCode
 * requests a code for a phone number and passes the returned data to the view. resetPwd submits
 * the user name, new password, uuid and code. Both calls treat only result code 200 as success and
 * otherwise toast the server message.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.model.PersonModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IResetPwd

class ResetPwdPresenter: BasePresenter<IResetPwd>() {
    private val mPersonModel by lazy { PersonModel() }

    fun resetPwd(userName: String, pwd: String, uuid: String, code: String){
        mPersonModel.resetPwd(userName, pwd, uuid, code, mView.mContext(), object : MyRequestBack<Any>() {

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) mView.resetPwdSuccess()
                else mView.showToast(result.msg)
            }

            // Runs after success and failure alike, so the progress indicator is dismissed either
            // way.
            override fun requestComplete() {
                super.requestComplete()
                mView.hintProgress()
            }
        }
        )
    }

    fun getCode(phone:String){
        mView.showProgress("")
        mPersonModel.getCode(2, phone, mView.mContext(), object : MyRequestBack<String>() {

            override fun requestSuccess(result: ResultBean<String>) {
                if (result.code == 200) {
                    // A 200 response with null data calls neither getCodeSuccess nor the toast.
                    result.data?.let { mView.getCodeSuccess(it) }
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
