/*
 * Retrofit interface for file transfer, with each call returning an RxJava Observable. The two
 * streaming GETs fetch a full URL given at call time. The two multipart POSTs upload to paths
 * resolved against the client's base URL, and any map entries are sent as query parameters.
 */
package com.teltavo.mesh.lishuai.model.network

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * @Description:下载接口服务
 */
interface APIDownloadServer {

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>


    @Streaming
    @GET
    fun downloadFileWithQueryMap(
        @Url url: String, @QueryMap param: Map<String, Any>?
    ): Observable<ResponseBody>

    /**
     * The reply is parsed into a ResultBean holding a string-keyed map.
     */
    @Multipart
    @POST("upload/uploadImg")
    fun uploadFile(
        @Part file: MultipartBody.Part,
        @QueryMap param: Map<String, Any>?
    ): Observable<ResultBean<MutableMap<String, Any>>>

    @Multipart
    @POST("fserver/multiUpload.do")
    fun uploadFileList(
        @Part("files[]") files: RequestBody?,
        @QueryMap param: Map<String, Any>?
    ): Observable<ResultBean<Any>>
}
