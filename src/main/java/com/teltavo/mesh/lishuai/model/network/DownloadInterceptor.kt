/*
 * OkHttp interceptor that passes each request through unchanged and gives the response body,
 * together with the listener, to DownloadResponseBody.
 */
package com.teltavo.mesh.lishuai.model.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class DownloadInterceptor<T>(private var listener: MyUploadDownloadBack<T>) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
                .body(originalResponse.body?.let { DownloadResponseBody(it, listener) })
                .build()
    }
}
