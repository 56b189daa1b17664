/*
 * Composed onto service observables so callers receive the payload directly. The whole chain is
 * subscribed on the io scheduler and delivered on the Android main thread.
 */
package com.lorsafen.mammary.http;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Unwraps a BaseBean: emits its data on success, otherwise fails with an HttpException.
 */
public class RxTransformer<T> implements Observable.Transformer<BaseBean<T>, T> {

    @Override
    public Observable<T> call(Observable<BaseBean<T>> observable) {
        return observable.flatMap((Func1<BaseBean<T>, Observable<T>>) tBaseBean
                -> Observable.create(subscriber -> {
            // Success needs both an error value of 0 and non-null data. An error of 0 with null
            // data still becomes an HttpException carrying code 0.
            if (tBaseBean.getError() == 0 && tBaseBean.getData() != null) {
                subscriber.onNext(tBaseBean.getData());
            } else {
                subscriber.onError(new HttpException(tBaseBean.getError(),
                        tBaseBean.getMessage()));
            }
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
