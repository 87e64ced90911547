package com.renvivex.eclass.studentzone.repository;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * The subscriber the view models hand to a repository's Flowable: it asks for every item and does
 * nothing with them; subclasses override onNext, onError and onComplete as they need.
 */
public class RepositorySubscriber<T> implements Subscriber<T> {

    @Override
    public void onSubscribe(Subscription s) {
        s.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onComplete() {
    }
}
