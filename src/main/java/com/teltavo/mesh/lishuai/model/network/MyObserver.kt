package com.teltavo.mesh.lishuai.model.network

import com.teltavo.mesh.lishuai.base.BaseApplication
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Feeds a ResultBean stream into a BaseRequestBack. The completion hook runs once, when the
 * stream completes or fails.
 */
class MyObserver<T>(private val tag: Any, private val requestBack: BaseRequestBack<T>) :
    Observer<ResultBean<T>> {
    override fun onSubscribe(d: Disposable) {
        requestBack.requestBefore(d)
        // requestBefore gets the Disposable before it is registered under tag.
        BaseRxApiManager.getInstance().add(tag, d)
    }

    override fun onNext(resultBean: ResultBean<T>) {
        requestBack.requestSuccess(resultBean)
        // Checked after the callbacks, so requestSuccess still receives a 401 bean before the
        // popup shows.
        if (resultBean.code == 401) {
            BaseApplication.getInstance().showAccountInvalidPop()
        }
    }

    override fun onError(e: Throwable) {
        requestBack.requestError(e)
        onComplete()
    }

    override fun onComplete() {
        requestBack.requestComplete()
    }


}
