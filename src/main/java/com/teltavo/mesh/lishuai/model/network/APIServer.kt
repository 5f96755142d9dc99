/*
 * Retrofit interface for the JSON account, mesh, product and firmware endpoints, with each call
 * returning an RxJava Observable of ResultBean. POST calls send their map as the request body. GET
 * calls send their map as query parameters.
 */
package com.teltavo.mesh.lishuai.model.network

import com.teltavo.mesh.lishuai.entity.OtaBean
import com.teltavo.mesh.lishuai.entity.UserBean
import com.teltavo.mesh.lishuai.entity.config.ServerData
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * json 格式的基础服务接口
 **/
interface APIServer {

    /**
     * Paths that start with "/" are resolved from the host root, so any path segment in the
     * client's base URL is dropped for every call here.
     */
    @POST("/prod-api/front/login")
    fun login(@Body param: MutableMap<String, Any>): Observable<ResultBean<String>>

    @POST("/prod-api/front/register")
    fun register(@Body param: MutableMap<String, Any>): Observable<ResultBean<Any>>

    @POST("/prod-api/front/resetPwd")
    fun resetPwd(@Body param: MutableMap<String, Any>): Observable<ResultBean<Any>>

    @GET("/prod-api/front/user/profile")
    fun getUserInfo(@QueryMap param: MutableMap<String, Any>): Observable<ResultBean<UserBean>>

    @GET("/prod-api/captchaMsg")
    fun getCode(@QueryMap param: MutableMap<String, Any>): Observable<ResultBean<String>>

    /**
     * Answers with a list of OtaBean entries rather than a single one.
     */
    @GET("/prod-api/front/device/bin/version")
    fun getDeviceNewVersion(@QueryMap param: MutableMap<String, Any>): Observable<ResultBean<MutableList<OtaBean>>>

    /**
     * This is the only call here with a fixed header; the header is added on a GET that carries no
     * body.
     */
    @Headers("Content-Type: application/json")
    @GET("/prod-api/front/network/info/list")
    fun getUserMeshList(@QueryMap param: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * createMesh and updateMesh both return an Int in the result.
     */
    @POST("/prod-api/front/network/info/put")
    fun createMesh(@Body param: MutableMap<String, Any>): Observable<ResultBean<Int>>

    @POST("/prod-api/front/network/info/update")
    fun updateMesh(@Body param: MutableMap<String, Any>): Observable<ResultBean<Int>>

    @POST("/prod-api/front/network/qrcode/put")
    fun putQRCodeInfo(@Body param: MutableMap<String, Any>): Observable<ResultBean<Any>>

    /**
     * Results arrive as ServerData items.
     */
    @GET("/prod-api/front/device/model/list")
    fun getProductList(@QueryMap param: MutableMap<String, Any>): Observable<ResultBean<MutableList<ServerData>>>

    /**
     * getShareMesh, delMesh and delShareMesh declare a nullable payload, so callers must handle an
     * empty data field.
     */
    @POST("/prod-api/front/shared/network/info")
    fun getShareMesh(@Body param: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    @POST("/prod-api/front/shared/network/update")
    fun syncMeshList(@Body param: MutableMap<String, Any>): Observable<ResultBean<Any>>

    @POST("/prod-api/front/network/info/remove")
    fun delMesh(@Body param: MutableMap<String, Any>): Observable<ResultBean<Any?>>

    @POST("/prod-api/front/shared/network/remove")
    fun delShareMesh(@Body param: MutableMap<String, Any>): Observable<ResultBean<Any?>>
}
