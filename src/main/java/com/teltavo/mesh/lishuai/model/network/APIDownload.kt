package com.teltavo.mesh.lishuai.model.network

import okhttp3.OkHttpClient

/**
 * Builds the download API, whose client reports the download's progress to back.
 */
class APIDownload private constructor() {

    fun <T> getAPIServer(back: MyUploadDownloadBack<T>): APIDownloadServer =
        BaseRxApiManager.retrofit(OkHttpClient.Builder().addInterceptor(DownloadInterceptor(back)).build())
            .create(APIDownloadServer::class.java)

    companion object {
        val instance: APIDownload by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { APIDownload() }
    }
}
