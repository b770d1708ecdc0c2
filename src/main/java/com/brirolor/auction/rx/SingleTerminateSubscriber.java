package com.brirolor.auction.rx;

import rx.SingleSubscriber;

/**
 * A SingleSubscriber whose callers override only what they need. doOnTerminate runs after
 * doOnSuccess or doOnError, whichever ends the Single.
 */
public abstract class SingleTerminateSubscriber<T> extends SingleSubscriber<T> {

    @Override
    public void onSuccess(T value) {
        doOnSuccess(value);
        doOnTerminate();
    }

    @Override
    public void onError(Throwable error) {
        doOnError(error);
        doOnTerminate();
    }

    public void doOnSuccess(T value) {
    }

    public void doOnError(Throwable error) {
    }

    public void doOnTerminate() {
    }
}
