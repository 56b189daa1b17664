/*
 * Adapts the rx Subscriber so subclasses implement only next and error. onNext and onError forward
 * to those methods, and completion is ignored.
 */
package com.lorsafen.mammary.http;

import rx.Subscriber;

public abstract class RxSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {
        error(throwable);
    }

    @Override
    public void onNext(T t) {
        next(t);
    }

    public abstract void next(T data);

    public abstract void error(Throwable ex);
}
