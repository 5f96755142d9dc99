/*
 * Submits a ShareMeshInfo read from a scanned QR code to the server through a lazily created
 * MeshModel, with a progress indicator shown for the duration of the call. A 200 response toasts
 * success and notifies the view, and any other code toasts the server message.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.entity.ShareMeshInfo
import com.teltavo.mesh.lishuai.model.MeshModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IScanQRCode

class ScanQRCodePresenter:BasePresenter<IScanQRCode>() {
    private var lastTime = 0L
    private val mMeshModel by lazy { MeshModel() }

    fun getShareMeshInfo(info: ShareMeshInfo) {
        mView.showProgress("loading...")
        mMeshModel.shareMeshInfo(info, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.showToast("Success!")
                    mView.onSuccess()
                } else {
                    mView.showToast(result.msg)
                }
            }

            // Dismisses the progress shown at the start, whatever the outcome.
            override fun requestComplete() {
                mView.hintProgress()
            }
        })
        }
}
