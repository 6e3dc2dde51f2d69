package com.network;

import io.reactivex.observers.DisposableObserver;

/**
 * Base observer of the app's requests: onStart runs when the request is subscribed (callers show
 * their loader there), onNext receives the reply. onError and onComplete do nothing unless
 * overridden.
 */
public abstract class ApiSubscriber<T> extends DisposableObserver<T> {

    @Override
    protected void onStart() {
        // DisposableObserver calls this from onSubscribe, on the thread that subscribes, before
        // the request is sent.
        super.onStart();
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
