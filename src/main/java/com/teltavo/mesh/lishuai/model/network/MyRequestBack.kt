/*
 * Gives BaseRequestBack empty before, success and complete hooks, so subclasses override only what
 * they need. Errors are logged, stack-traced and shown to the user through NetErrorUtils.
 */
package com.teltavo.mesh.lishuai.model.network

import com.blankj.utilcode.util.LogUtils
import io.reactivex.disposables.Disposable

abstract class MyRequestBack<T> :
    BaseRequestBack<T> {

    override fun requestBefore(d: Disposable) {

    }

    override fun requestSuccess(result: ResultBean<T>) {

    }

    override fun requestComplete() {

    }


    override fun requestError(throwable: Throwable) {
        LogUtils.e(throwable.message)
        throwable.printStackTrace()
        NetErrorUtils.showError(throwable)
    }


}
