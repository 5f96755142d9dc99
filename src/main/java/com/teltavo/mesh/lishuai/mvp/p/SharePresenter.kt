/*
 * Uploads a ShareMeshInfo as QR-code share data through a lazily created MeshModel and tells the
 * view only when the server answers with code 200. Any other response leaves the view unchanged.
 */
package com.teltavo.mesh.lishuai.mvp.p

import com.teltavo.mesh.lishuai.base.BasePresenter
import com.teltavo.mesh.lishuai.entity.ShareMeshInfo
import com.teltavo.mesh.lishuai.model.MeshModel
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IShare

class SharePresenter : BasePresenter<IShare>() {
    private var lastTime = 0L
    private val mMeshModel by lazy { MeshModel() }

    fun putShareInfo(shareInfo: ShareMeshInfo) {
        mMeshModel.putMeshQRCodeInfo(shareInfo, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.putQRCodeSuccess()
                }
            }
        })
    }
}
