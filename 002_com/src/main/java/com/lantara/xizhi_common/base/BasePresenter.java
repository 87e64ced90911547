/*
 * Base presenter that keeps its view in a WeakReference and owns a CompositeDisposable. detachView
 * clears both, so attachView must run first.
 */
package com.lantara.xizhi_common.base;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V> {

    protected WeakReference<V> mViewRef;
    public CompositeDisposable mSubscription;

    public BasePresenter() {
        this.mSubscription = new CompositeDisposable();
        // Runs inside the constructor, before subclass field initializers, so overrides must not
        // rely on those fields.
        init();
    }

    protected void init() {
    }

    public void attachView(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    public void detachView() {
        mViewRef.clear();
        mSubscription.clear();
    }
}
