/*
 * Presenter base that keeps its view; call attachView before reading mView, because the lateinit
 * field throws if it is unset.
 */
package com.teltavo.mesh.lishuai.base

abstract class BasePresenter<out V:BaseView> {

    lateinit var mView:@UnsafeVariance V
    protected val TAG = javaClass.simpleName

    fun attachView(view : @UnsafeVariance V){
        mView = view
    }

    fun detachView(){
    }
}
