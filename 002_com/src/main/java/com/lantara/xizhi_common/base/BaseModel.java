/*
 * Base model that shares its presenter's CompositeDisposable, so subscriptions added here are
 * cleared by the presenter's detachView; results go back through OnModelListener callbacks.
 */
package com.lantara.xizhi_common.base;

import com.lorvora.xizhi_net.dto.ErrorData;

import io.reactivex.disposables.CompositeDisposable;

public class BaseModel {
    protected CompositeDisposable mSubscription;
    protected BasePresenter basePresenter;

    /**
     * basePresenter must be non-null, because its container is read at once.
     */
    public BaseModel(BasePresenter basePresenter) {
        this.basePresenter = basePresenter;
        this.mSubscription = basePresenter.mSubscription;
    }

    public interface OnModelListener<T> {
        void onStart();

        void onCompleted();

        void onNext(T data);

        void onError(ErrorData e);

        void onLogin(ErrorData error_data);
    }
}
