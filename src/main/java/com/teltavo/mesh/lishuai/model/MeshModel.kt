/*
 * Loads mesh network lists for guests, offline accounts and logged-in accounts, and sends mesh
 * create, update, share, QR-code and delete requests. For the guest and offline modes, lists come
 * only from workspaces stored per user through MeshUtil. For a logged-in account, the server list
 * is merged with each locally stored mesh, the merged meshes are saved, and the local workspace
 * list is rewritten so the offline path can later read it. Each call runs off the main thread and
 * delivers its ResultBean on the Android main thread through MyObserver, using the caller's tag
 * and callback. Simpler calls hand an argument map to BaseModel's request().
 */
package com.teltavo.mesh.lishuai.model

import android.util.Log
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.ShareMeshInfo
import com.teltavo.mesh.lishuai.entity.WorkSpaceBean
import com.teltavo.mesh.lishuai.entity.mesh.MeshInfo
import com.teltavo.mesh.lishuai.model.json.MeshStorageService
import com.teltavo.mesh.lishuai.model.network.BaseRequestBack
import com.teltavo.mesh.lishuai.model.network.MyObserver
import com.teltavo.mesh.lishuai.model.network.ResultBean
import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.AppUtil
import com.teltavo.mesh.lishuai.util.FileUtil
import com.teltavo.mesh.lishuai.util.MeshUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.LinkedHashMap

class MeshModel : BaseModel() {
    private val TAG = "BleModel"
    /**
     * 获取 guest mesh
     */
    fun getGuestMeshList(tag: Any, callback: BaseRequestBack<Any>) {
        // Builds the ResultBean locally with code 200 rather than calling the server, so the
        // callback sees the same shape as a network response.
        val observable = Observable.create(ObservableOnSubscribe<ResultBean<Any>> {
            // Guest workspaces are stored under GUEST_NAME, not under getUserId().
            val guestList = MeshUtil.instance.getLocalWorkSpaces(AccountUtil.instance.GUEST_NAME)
            val result = ResultBean<Any>()
            result.code = 200
            result.networkList = arrayListOf<WorkSpaceBean>()
            result.sharedNetworkList = arrayListOf<WorkSpaceBean>()
            for (item in guestList) {
                item.networkJson = MeshUtil.instance.getLocalMesh(AccountUtil.instance.GUEST_NAME, item.netWorkKey)
                // Only entries with localAddress 1 are returned; all others are dropped, and
                // sharedNetworkList stays empty for guests.
                if (item.localAddress == 1){
                    result.networkList.add(item)
                }
            }
            // Emits exactly one result and then completes.
            it.onNext(result)
            it.onComplete()
        })
        observable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))

    }

    /**
     * 获取 mesh
     */
    fun getMeshList(tag: Any, callback: BaseRequestBack<Any>) {
        // Guest and AccountOffLine read local storage only, and AccountLogin goes to the server.
        // Any other mode falls into the empty else branch, so the callback is never invoked.
        when (AccountUtil.instance.loginMode()) {
            AccountUtil.LoginMode.Guest, AccountUtil.LoginMode.AccountOffLine -> {
                val observable = Observable.create(ObservableOnSubscribe<ResultBean<Any>> {
                    val workSpaceList = MeshUtil.instance.getLocalWorkSpaces(AccountUtil.instance.getUserId())
                    val result = ResultBean<Any>()
                    result.code = 200
                    result.networkList = arrayListOf<WorkSpaceBean>()
                    result.sharedNetworkList = arrayListOf<WorkSpaceBean>()
                    for (item in workSpaceList) {
                        item.networkJson = MeshUtil.instance.getLocalMesh(AccountUtil.instance.getUserId(), item.netWorkKey)
                        // For owned entries, the stored mesh gets the workspace id as serverID and
                        // localAddress 1 and is saved again. The workspace name is then replaced
                        // by the mesh name when one exists.
                        if (item.isOwner) {
                            item.networkJson?.serverID = item.id
                            item.networkJson?.localAddress = 1
                            item.networkJson?.saveOrUpdate(BaseApplication.getInstance().baseContext)
                            result.networkList.add(item)
                            item.networkName = item.networkJson?.name?:item.networkName
                        } else {
                            // For shared entries, the workspace's own localAddress is copied onto
                            // the mesh instead of being forced to 1.
                            val localAddress = item.localAddress
                            item.networkJson?.localAddress = localAddress
                            item.networkJson?.serverID = item.id
                            result.sharedNetworkList.add(item)
                            item.networkJson?.saveOrUpdate(BaseApplication.getInstance().baseContext)
                        }
                    }
                    it.onNext(result)
                    it.onComplete()
                })
                observable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MyObserver(tag, callback))
            }
            AccountUtil.LoginMode.AccountLogin -> {
                // The request is sent with an empty argument map, so the server selects the user.
                getMApi().getUserMeshList(LinkedHashMap<String, Any>())
                    .subscribeOn(Schedulers.io())
                    .flatMap { result ->
                        if (result.code == 200) {
                            for (item in result.networkList) {
                                // A mesh with no key is looked up under an empty string.
                                val networkKey = item.networkJson?.key?:""
                                var localMesh = MeshUtil.instance
                                    .getLocalMesh(AccountUtil.instance.getUserId(), networkKey)
                                // The local copy is kept when it exists and checkMeshUpdate
                                // returns false for it against the server copy. Otherwise the
                                // server copy, renamed to the workspace name, overwrites local
                                // storage.
                                if (localMesh != null && !AppUtil.checkMeshUpdate(localMesh, item.networkJson)) {
                                    item.networkJson = localMesh
                                    item.networkJson?.localAddress = 1
                                } else {
                                    item.networkJson?.localAddress = 1
                                    item.networkJson?.name = item.networkName
                                    item.networkJson?.saveOrUpdate(BaseApplication.getInstance().baseContext)
                                }
                                // Both the mesh and the workspace are marked as owned, whichever
                                // copy was kept.
                                item.networkJson?.isOwner = true
                                item.isOwner = true
                                item.networkJson?.serverID = item.id
                            }
                            for (item in result.sharedNetworkList) {
                                val networkKey = item.networkJson?.key ?: ""
                                var localMesh = MeshUtil.instance
                                    .getLocalMesh(AccountUtil.instance.getUserId(), networkKey)
                                if (localMesh != null && !AppUtil.checkMeshUpdate(localMesh, item.networkJson)) {
                                    item.networkJson = localMesh
                                } else {
                                    item.networkJson?.name = item.networkName
                                    item.networkJson?.saveOrUpdate(BaseApplication.getInstance().baseContext)
                                }
                                // After either branch, the mesh name is set to the server
                                // workspace name and saved, so a kept local copy still takes the
                                // server's name.
                                item.networkJson?.name = item.networkName
                                item.networkJson?.saveOrUpdate(BaseApplication.getInstance().baseContext)

                                // Shared meshes keep the localAddress sent by the server for that
                                // workspace, then are marked not owned and saved.
                                val localAddress = item.localAddress
                                item.networkJson?.localAddress = localAddress
                                item.networkJson?.name = item.networkName
                                item.networkJson?.serverID = item.id
                                item.networkJson?.isOwner = false
                                item.isOwner = false
                                item.networkJson?.saveOrUpdate(BaseApplication.getInstance().baseContext)
                            }

                            // Owned entries come first and shared entries follow. This combined
                            // list replaces the user's saved workspaces, which the offline branch
                            // above reads back.
                            val workSpaceList = arrayListOf<WorkSpaceBean>()
                            workSpaceList.addAll(result.networkList)
                            workSpaceList.addAll(result.sharedNetworkList)
                            MeshUtil.instance.saveLocalWorkSpaces(AccountUtil.instance.getUserId(), workSpaceList)
                        }
                        // The result is passed on unchanged after the local side effects.
                        Observable.just(result)
                    }.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MyObserver(tag, callback))
            }
            else -> {
            }
        }
    }

    /**
     * 新增mesh
     */
    fun putMeshInfo(mesh: MeshInfo, tag: Any, callback: BaseRequestBack<Int>) {
        // The name must be non-null, because !! throws before any request is built.
        val args = LinkedHashMap<String, Any>()
        args["networkName"] = mesh.name!!
        // The whole mesh, including its net key list, is serialized into the JSON string the
        // server stores.
        args["networkJson"] = MeshStorageService.getInstance().meshToJsonString(mesh, mesh.meshNetKeyList)
        args["generateTime"] = mesh.createTime
        args["localAddress"] = mesh.localAddress
        getMApi().createMesh(args).flatMap {
            // On success, the server-assigned id becomes serverID (or -1 if data is null), and the
            // mesh is saved before the callback runs.
            if (it.code == 200) {
                mesh.serverID = it.data ?: -1
                mesh.saveOrUpdate(BaseApplication.getInstance().baseContext)
            }
            Observable.just(it)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }
    /**
     * 更新mesh
     */
    fun updateMeshInfo(mesh: MeshInfo, tag: Any, callback: BaseRequestBack<Int>) {
        val args = LinkedHashMap<String, Any>()
        args["networkName"] = mesh.name!!
        // The update is addressed by serverID, so the mesh needs the id assigned by putMeshInfo or
        // by the list sync.
        args["id"] = mesh.serverID
        args["networkJson"] = MeshStorageService.getInstance().meshToJsonString(mesh, mesh.meshNetKeyList)
        args["localAddress"] = mesh.localAddress
        args["modifyTime"] = mesh.editTime
        Log.e("updateMeshInfo", "modifyTime=${args["modifyTime"]}")
        // The response is forwarded unchanged, and nothing is saved locally here.
        getMApi().updateMesh(args).flatMap {
            Observable.just(it)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }
    /**
     * 更新分享的mesh
     */
    fun updateShareMeshInfo(mesh: MeshInfo, tag: Any, callback: BaseRequestBack<Any>) {
        val args = LinkedHashMap<String, Any>()
        // Shared meshes go through syncMeshList and send editTime as updateTime rather than
        // modifyTime.
        args["id"] = mesh.serverID
        args["updateTime"] = mesh.editTime
        args["networkName"] = mesh.name!!
        args["networkJson"] = MeshStorageService.getInstance().meshToJsonString(mesh, mesh.meshNetKeyList)
        getMApi().syncMeshList(args).flatMap {
            Observable.just(it)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }
    /**
     * 获取mesh分享二维码信息
     */
    fun shareMeshInfo(info: ShareMeshInfo, tag: Any, callback: BaseRequestBack<Any>) {
        val args = LinkedHashMap<String, Any>()
        // The same three fields as putMeshQRCodeInfo are sent, but to the getShareMesh endpoint.
        args["networkId"] = info.networkId
        args["generateTime"] = info.generateTime
        args["randomString"] = info.randomString
        request(getMApi().getShareMesh(args), tag, callback)
    }
    /**
     * 删除用户网络
     */
    fun delMesh(id: String, isShare: Boolean, tag: Any, callback: BaseRequestBack<Any>) {
        val args = LinkedHashMap<String, Any>()
        args["id"] = id
        // isShare chooses between the shared-network and the owned-network delete endpoints, and
        // both take the same id argument.
        if (isShare)
            request(getMApi().delShareMesh(args), tag, callback)
        else
            request(getMApi().delMesh(args), tag, callback)
    }
    /**
     * 上传mesh分享二维码信息
     */
    fun putMeshQRCodeInfo(info: ShareMeshInfo, tag: Any, callback: BaseRequestBack<Any>) {
        val args = LinkedHashMap<String, Any>()
        args["generateTime"] = info.generateTime
        args["networkId"] = info.networkId
        args["randomString"] = info.randomString
        request(getMApi().putQRCodeInfo(args), tag, callback)
    }
    /**
     * 清除用户本地数据
     */
    fun clearUserData(userName: String, tag: Any, callback: BaseRequestBack<Any>) {
        val observable = Observable.create(ObservableOnSubscribe<ResultBean<Any>> {


            // The list is read before being replaced with an empty one, so its entries can still
            // locate the mesh files to delete.
            val workSpaceList = MeshUtil.instance.getLocalWorkSpaces(userName)
            MeshUtil.instance.saveLocalWorkSpaces(userName, ArrayList<WorkSpaceBean>())

            val result = ResultBean<Any>()
            // Code 200 is reported whatever the outcome of the file removals below.
            result.code = 200

            for (item in workSpaceList) {
                // Workspaces without a stored mesh have no file name to derive and are skipped.
                val meshInfo = item.networkJson ?: continue
                FileUtil.removeFile(BaseApplication.getInstance().baseContext, AppUtil.getMeshFileName(userName, meshInfo))
            }
            it.onNext(result)
            it.onComplete()
        })
        observable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }


}
