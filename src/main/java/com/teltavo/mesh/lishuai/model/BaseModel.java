package com.teltavo.mesh.lishuai.model;

import com.teltavo.mesh.lishuai.model.network.APIServer;
import com.teltavo.mesh.lishuai.model.network.BaseRequestBack;
import com.teltavo.mesh.lishuai.model.network.BaseRxApiManager;
import com.teltavo.mesh.lishuai.model.network.MyObserver;
import com.teltavo.mesh.lishuai.model.network.ResultBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the models: the cloud API and the common way to send one request.
 */
public class BaseModel {

    protected APIServer getMApi() {
        return BaseRxApiManager.api();
    }

    /**
     * Sends the request on the io scheduler and hands its result to callback on the main thread.
     */
    @SuppressWarnings("unchecked")
    protected <T> void request(Observable<? extends ResultBean<?>> observable, Object tag, BaseRequestBack<T> callback) {
        ((Observable<ResultBean<T>>) (Observable<?>) observable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MyObserver<>(tag, callback));
    }
}
