package com.lorvora.xizhi_net.base;

import com.lorvora.xizhi_net.XiZhiNet;
import com.lorvora.xizhi_net.dto.ErrorData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of the xizhi requests: a failure reaches onError(ErrorData); an HTTP 401 also tells
 * XiZhiNet that the token is no longer valid.
 */
public abstract class BaseSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public final void onError(Throwable e) {
        ErrorData errorData = new ErrorData(e.getMessage(), -1);
        if (e instanceof HttpException) {
            errorData.setCode(((HttpException) e).code());
            if (errorData.getCode() == 401) {
                XiZhiNet.getInstance().notifyTokenInvalidate();
            }
        }
        onError(errorData);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(ErrorData errorData);
}
