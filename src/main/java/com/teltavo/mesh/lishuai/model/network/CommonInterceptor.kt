/*
 * OkHttp interceptor that rebuilds each outgoing request with the same method, body and URL, then
 * adds two headers. Authorization carries the stored token, or an empty value when none is held.
 * Accept-Language is "zh-CN" when AppUtil's language is 1 and "en-US" otherwise.
 */
package com.teltavo.mesh.lishuai.model.network

import com.teltavo.mesh.lishuai.util.AccountUtil
import com.teltavo.mesh.lishuai.util.AppUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CommonInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        //获取请求的url
        val oldHttpUrl = request.url
        //重新构建请求的host
        val newBuilder = oldHttpUrl.newBuilder()
            .scheme(oldHttpUrl.scheme)
            .host(oldHttpUrl.host)
        //重新构建请求
        val builder = request.newBuilder()
            .method(request.method, request.body)
        // The token is read on every request, so a new login takes effect without rebuilding the
        // client.
        val token = AccountUtil.instance.getToken()
        return chain.proceed(
            builder
                .addHeader("Authorization", token ?: "")
                .addHeader(
                    "Accept-Language",
                    if (AppUtil.getLanguage() == 1) "zh-CN" else "en-US"
                )
                .url(newBuilder.build())
                .build()
        )
    }
}
