/*
 * Fetches the product catalogue and firmware version data from the server and downloads firmware
 * binaries to local files. getProductList flattens each server category and its models into
 * ProductBean entries, hands them to ProductUtil and makes the first one the application's control
 * product before passing the raw response to the callback on the main thread. downloadBin builds
 * an Observable whose doOnNext step copies the response stream to savePath on a computation
 * thread, so the file is written only once that Observable is subscribed. The outcome of the copy
 * reaches the caller through callFinish or callBackErr, both of which deliver on the main thread.
 */
package com.teltavo.mesh.lishuai.model

import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.teltavo.mesh.lishuai.base.BaseApplication
import com.teltavo.mesh.lishuai.entity.OtaBean
import com.teltavo.mesh.lishuai.entity.config.ClassifyBean
import com.teltavo.mesh.lishuai.entity.config.ProductBean
import com.teltavo.mesh.lishuai.entity.config.ServerData
import com.teltavo.mesh.lishuai.model.network.APIDownload
import com.teltavo.mesh.lishuai.model.network.ApiException
import com.teltavo.mesh.lishuai.model.network.BaseRequestBack
import com.teltavo.mesh.lishuai.model.network.MyObserver
import com.teltavo.mesh.lishuai.model.network.MyUploadDownloadBack
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class DeviceModel : BaseModel() {

    private val TAG = "BleModel"

    /**
     * 获取产品列表
     */
    fun getProductList(tag: Any, callback: BaseRequestBack<List<ServerData>>) {
        // Sent empty, so the catalogue request carries no parameters.
        val map: MutableMap<String, Any> = mutableMapOf()
        mApi.getProductList(map)
            .subscribeOn(Schedulers.io())
            .flatMap { t ->
                if (t.code == 200) {
                    val productList = t.data
                    if (productList != null) {
                        val list: MutableList<ProductBean> = mutableListOf()
                        productList.forEach { serverData ->
                            val classifyBean = ClassifyBean()
                            // One ClassifyBean is shared by every model in its category, so a
                            // category with 3 models yields 3 ProductBeans pointing at the same
                            // category object.
                            classifyBean.typeCode = serverData.typeCode
                            classifyBean.typeName = serverData.typeName
                            classifyBean.menuList = serverData.menuList
                            classifyBean.ctShow = serverData.ctShow
                            classifyBean.gmShow = serverData.gmShow
                            serverData.modelList.forEach { modelListBean ->
                                val productBean = ProductBean()
                                productBean.classifyBean = classifyBean
                                productBean.modelCode = modelListBean.modelCode
                                productBean.modelName = modelListBean.modelName
                                // A fresh list is filled from jsonParam.list, so later changes to
                                // a product's own list leave the parsed response list unchanged.
                                productBean.menuItemParams = mutableListOf()
                                productBean.menuItemParams.addAll(modelListBean.jsonParam.list)
                                productBean.fanShow = modelListBean.fanShow
                                productBean.dmxShow = modelListBean.dmxShow
                                list.add(productBean)
                            }
                        }
                        ProductUtil.instance.updateProductList(list)
                        // With an empty catalogue, mControlProduct keeps whatever value it had
                        // before.
                        if (list.size > 0) {
                            BaseApplication.getInstance().mControlProduct = list[0]
                        }
                    }
                }
                // Re-emits the original response rather than the built list, so the callback
                // receives List<ServerData> and sees the server's code.
                Observable.just(t)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }

    fun getDeviceNewVersion(
        modelCode: String,
        typeCode: String,
        tag: Any,
        callback: BaseRequestBack<List<OtaBean>>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["modelCode"] = modelCode
        map["typeCode"] = typeCode
        // The model and type codes are the only query values used to look up newer firmware.
        request(mApi.getDeviceNewVersion(map), tag, callback)
    }

    /**
     * 下载固件
     */
    fun downloadBin(
        url: String,
        savePath: String,
        back: MyUploadDownloadBack<InputStream>
    ): Observable<InputStream> {
        Log.e("downloadBin", url)
        return APIDownload.instance.getAPIServer(back)
            .downloadFile(url)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .map { responseBody -> responseBody.byteStream() }
            .observeOn(Schedulers.computation())
            .doOnNext { inputStream -> writeFile(inputStream, savePath, back) }
            .observeOn(Schedulers.io())
    }

    /**
     * 将下载的流保存为文件
     */
    private fun writeFile(
        inputStream: InputStream,
        filePath: String,
        back: MyUploadDownloadBack<InputStream>
    ) {
        val localFile = File(filePath)
        if (localFile.exists())
            // Removing an existing file here, and creating it otherwise, leaves FileOutputStream
            // to start the copy from an empty file.
            localFile.delete()
        else
            FileUtils.createFileByDeleteOldFile(filePath)
        try {
            // Both use blocks close their streams even when a read or write throws.
            inputStream.use { FileOutputStream(localFile).use { fos ->
                var hasRead = 0
                val buf = ByteArray(1024)
                // read returns the number of bytes filled, or -1 at end of stream, so only hasRead
                // bytes of each 1024-byte chunk are written.
                while (inputStream.read(buf).also { hasRead = it } != -1)
                    fos.write(buf, 0, hasRead)
            } }
            // Reached only after the whole stream has been copied without an exception.
            callFinish(filePath, back)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            callBackErr("没有找到文件", back)
        } catch (e: IOException) {
            e.printStackTrace()
            callBackErr("IO异常", back)
        }
    }

    /**
     * Wraps the message in an ApiException and hands it to requestError on the main thread, so the
     * caller can update the UI.
     */
    private fun <T> callBackErr(errMsg: String, back: MyUploadDownloadBack<T>) {
        Observable.just(errMsg)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onError(e: Throwable) {
                    back.requestError(e)
                }

                override fun onNext(s: String) {
                    back.requestError(ApiException(s))
                }

                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
            })
    }

    /**
     * Hands the saved path to onDownloadFinish on the main thread.
     */
    private fun <T> callFinish(filePath: String, back: MyUploadDownloadBack<T>) {
        // 下载完成
        Observable.just(filePath)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onError(e: Throwable) {}

                override fun onNext(s: String) {
                    back.onDownloadFinish(s)
                }

                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
            })
    }
}
