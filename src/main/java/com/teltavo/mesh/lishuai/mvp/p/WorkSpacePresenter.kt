/*
 * Manages the current user's mesh workspaces, keeping a local list per user ID and, under account
 * login, a server copy. Mutating calls first change local storage, then reload the list through
 * getWorkSpaces, which fetches the server list and pushes it to the view. Outside account login
 * that reload follows a short delay, and under account login it follows a successful server call.
 * checkMerge hands guest networks to the view, and mergeMeshData then uploads them and clears the
 * guest account's data.
 */
package com.teltavo.mesh.lishuai.mvp.p

import android.annotation.SuppressLint
import android.util.Log
import com.chad.library.adapter.base.entity.node.BaseNode
import com.teltavo.mesh.lishuai.R
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.HeaderBean
import com.teltavo.mesh.lishuai.entity.WorkSpaceBean
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.model.DeviceModel
import com.teltavo.mesh.lishuai.model.ProductUtil
import com.teltavo.mesh.lishuai.model.network.MyRequestBack
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.mvp.i.IWokeSpace
import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.FileUtil
import com.teltavo.mesh.lishuai.util.MeshUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit

class WorkSpacePresenter : BaseMeshPresenter<IWokeSpace>() {
    private val mDeviceModel by lazy { DeviceModel() }

    fun getProductList(){
        // The progress dialog appears only when no products are cached yet, and requestComplete
        // dismisses it either way.
        if (ProductUtil.instance.getProductList().isEmpty()){
            mView.showProgress("Loading data...")
        }
        mDeviceModel.getProductList(mView.mContext(), object : MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.hintProgress()
            }
        })
    }

    fun getWorkSpaces(){
        mMeshModel.getMeshList(mView.mContext(), object :MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // Builds one flat node list: the user's own networks first, then a header
                    // node, then the networks shared with the user.
                    val baseList = arrayListOf<BaseNode>()
                    baseList.addAll(result.getNetworkList())
                    baseList.add(HeaderBean("分享空间"))
                    baseList.addAll(result.getSharedNetworkList())
                    mView.onWorkSpaces(baseList)
                }else {
                    mView.showToast(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                // A socket timeout shows the localized server-error string, and any other failure
                // shows the exception's text.
                when (throwable) {
                    is SocketTimeoutException -> mView.showToast(mView.mContext().getString(R.string.hint_server_error))
                    else -> mView.showToast(throwable.toString())
                }
            }
        }) }

    fun setupMesh(workSpace:WorkSpaceBean):Boolean{
        // Looks up the stored mesh by current user ID and the workspace's network key. It returns
        // false when none is stored, and otherwise returns what MeshUtil.setupMesh reports.
        val mesh = MeshUtil.instance
            .getLocalMesh(AccountUtil.instance.getUserId(), workSpace.netWorkKey)
        if (mesh != null) {
            Log.e("setupMesh", "item:${mesh.name} sequenceNumber=${mesh.sequenceNumber} ivIndex=${mesh.ivIndex}")
            return MeshUtil.instance.setupMesh(mesh)
        }
        return false
    }

    fun checkMerge(){
        mMeshModel.getGuestMeshList(mView.mContext(), object :MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                super.requestSuccess(result)
                // Only a successful, non-empty guest list reaches the view, and other responses
                // are ignored.
                if (result.code == 200 && result.getNetworkList().isNotEmpty()){
                    mView.mergeList(result.getNetworkList())
                }
            }
        })
    }

    fun mergeMeshData(list: List<WorkSpaceBean>) {
        // Items without networkJson are skipped. Each other mesh is uploaded (or a reload is
        // scheduled) and saved locally, so with several items getWorkSpaces may run once per item.
        list.forEach { item ->
            item.networkJson?.let { meshInfo ->
                putMeshInfo(meshInfo)
                meshInfo.saveOrUpdate(BaseApplication.getInstance().baseContext)
            }
        }
        // Guest data is cleared after the loop even when the list is empty or every item was
        // skipped.
        clearGUESTData()
    }

    fun clearGUESTData(){
        mMeshModel.clearUserData(AccountUtil.instance.GUEST_NAME, mView.mContext(),object :MyRequestBack<Any>(){})
    }

    fun addWorkSpace(newName: String, createIndex: Int): MeshInfo {
        val mesh = MeshUtil.instance.createMesh(newName)
        // Set before the mesh is stored and uploaded, so both copies carry it.
        mesh.createIndex = createIndex
        val localWorkSpaces =
            MeshUtil.instance.getLocalWorkSpaces(AccountUtil.instance.getUserId())
        val workBean = WorkSpaceBean()
        workBean.networkName = newName
        workBean.networkJson = mesh
        workBean.netWorkKey = mesh.key
        // The whole list is saved back, keyed by network key, which setupMesh and delMesh later
        // match on.
        localWorkSpaces.add(workBean)
        MeshUtil.instance.saveLocalWorkSpaces(AccountUtil.instance.getUserId(), localWorkSpaces)
        putMeshInfo(mesh)
        return mesh
    }

    @SuppressLint("CheckResult")
    private fun putMeshInfo(mesh: MeshInfo) {
        // Without an account login nothing is uploaded; just refresh the list after a short delay
        if (AccountUtil.instance.loginMode() != AccountUtil.LoginMode.AccountLogin) {
            Observable.just(0).delay(500, TimeUnit.MILLISECONDS).observeOn(
                AndroidSchedulers.mainThread()).subscribe { getWorkSpaces() }
            return
        }
        // Under account login the list is reloaded only after the server answers with code 200.
        mMeshModel.putMeshInfo(mesh, mView.mContext(), object : MyRequestBack<Int>() {
            override fun requestSuccess(result: ResultBean<Int>) {
                if (result.code == 200) {
                    getWorkSpaces()
                }
            }
        })
    }


    fun delMesh(serverID: Int, isOwner: Boolean, mesh: MeshInfo?) {
        val localWorkSpaces =
            MeshUtil.instance.getLocalWorkSpaces(AccountUtil.instance.getUserId())
        // Entries are matched by network key, so if mesh is null only entries whose key is null
        // are removed.
        localWorkSpaces.removeAll { it.netWorkKey == mesh?.key }
        MeshUtil.instance.saveLocalWorkSpaces(AccountUtil.instance.getUserId(), localWorkSpaces)
        FileUtil.removeFile(mView.mContext(),
            AppUtil.getMeshFileName(AccountUtil.instance.getUserId(), mesh))
        if (AccountUtil.instance.loginMode() != AccountUtil.LoginMode.AccountLogin) {
            Observable.just(0).delay(500, TimeUnit.MILLISECONDS).observeOn(
                AndroidSchedulers.mainThread()).subscribe { getWorkSpaces() }
            return
        }
        // The server receives the inverse of isOwner as its second argument. Every response's
        // message is toasted, but the list reloads only on 200.
        mMeshModel.delMesh(serverID.toString(), !isOwner, mView.mContext(),
            object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    mView.showToast(result.msg)
                    if (result.code == 200) {
                        getWorkSpaces()
                    }
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.showToast(throwable.toString())
                }
            }
        )
    }

    fun delMeshById(id: String) {
        // Unlike delMesh, this only asks the server to delete by ID, passing false for that flag.
        // It leaves the local workspace list and files untouched.
        mMeshModel.delMesh(id, false, mView.mContext(), object : MyRequestBack<Any>() {

            override fun requestSuccess(result: ResultBean<Any>) {
                mView.showToast(result.msg)
                if (result.code == 200) getWorkSpaces()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.showToast(throwable.toString())
            }
        }
        )
    }
}
