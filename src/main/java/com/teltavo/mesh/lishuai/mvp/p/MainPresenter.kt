/*
 * Asks DeviceModel for the product list on behalf of the IMain view. A loading message is shown
 * before the request and hidden in requestComplete. The success callback passes nothing to the
 * view.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.model.DeviceModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IMain

class MainPresenter : BaseMeshPresenter<IMain>() {

    private val mDeviceModel by lazy { DeviceModel() }

    fun getProductList() {

        mView.showProgress("Loading data...")

        mDeviceModel.getProductList(mView.mContext(), object : MyRequestBack<Any>() {

            override fun requestSuccess(result: ResultBean<Any>) {

            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hintProgress()
            }
        })
    }
}
