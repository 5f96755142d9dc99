package com.teltavo.mesh.lishuai.model.network

import io.reactivex.disposables.Disposable

/**
 * @Description:  接口请求的回调。
 */
interface BaseRequestBack<in T> {
    /**
     * @param d ：可以取消返回的订阅
     */
    fun requestBefore(d: Disposable)

    /**
     * 请求成功后返回的数据
     * @param result :返回的结果，可能成功，也可能失败
     */
    fun requestSuccess(result: ResultBean<@UnsafeVariance T>)

    /**
     * 请求错误后返回的数据
     * @param throwable :异常的内容
     */
    fun requestError(throwable: Throwable)

    /**
     * 请求完成后的回调：不管成功，还是失败
     */
    fun requestComplete()
}
