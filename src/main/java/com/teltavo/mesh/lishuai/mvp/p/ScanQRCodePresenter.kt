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

    /**
     * Every reply that reaches requestSuccess counts as success, because result.code is not
     * checked. The progress shown above is hidden only on that path.
     */
    fun getShareMeshInfo(info: ShareMeshInfo) {
        mView.showProgress("loading...")
        mMeshModel.shareMeshInfo(info, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                mView.hintProgress()
                mView.showToast("Success!")
                mView.onSuccess()
            }
        })
        }
}
