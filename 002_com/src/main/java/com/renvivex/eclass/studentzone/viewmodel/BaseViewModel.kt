/*
 * Gives view models helpers that subscribe RxJava streams, switch to the main thread and write the
 * results into LiveData. Successes and ApiException failures are wrapped in RepositoryData, while
 * other failures leave the LiveData unchanged. The extension functions do the work. The plain
 * functions at the end forward to them, taking the receiver as an ordinary first parameter.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

open class BaseViewModel : ViewModel() {

    /**
     * Each emission replaces the value with a success. An ApiException becomes an error, and this
     * overload never attaches the exception's statusCode to that error.
     */
    fun <T> MutableLiveData<RepositoryData<T>>.requestData(flowable: Flowable<T>,
                                                          interceptor: ErrorInterceptor<T>? = null) {
        flowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<T>() {
                override fun onNext(t: T) {
                    this@requestData.value = RepositoryData.success(t)
                }

                override fun onError(throwable: Throwable?) {
                    if (throwable != null && throwable is ApiException) {
                        // The interceptor matches on statusCode, but the network check below uses
                        // code; these are separate fields. For example, an interceptor with
                        // statusCode 401 turns an exception with statusCode 401 into
                        // "business_defined", whatever its code.
                        if (interceptor != null && interceptor.statusCode == throwable.statusCode) {
                            this@requestData.value = RepositoryData.error("business_defined", interceptor.callback())
                        } else {
                            // error code -17 is reported as a network error
                            this@requestData.value = RepositoryData.error(
                                    if (throwable.code == -17) "network_error" else "server_error")
                        }
                    }
                }
            })
    }

    /**
     * When transform returns null, that emission is dropped and the previous value remains. Errors
     * here carry the exception's statusCode.
     */
    fun <S, D> MutableLiveData<RepositoryData<D>>.requestData(flowable: Flowable<S>,
                                                             transform: (S) -> D?) {
        flowable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<S>() {
                override fun onNext(t: S) {
                    transform(t)?.let {
                        this@requestData.value = RepositoryData.success(it)
                    }
                }

                override fun onError(throwable: Throwable?) {
                    if (throwable != null && throwable is ApiException) {
                        this@requestData.value = RepositoryData.error(
                                if (throwable.code == -17) "network_error" else "server_error",
                                statusCode = throwable.statusCode)
                    }
                }
            })
    }

    /**
     * Converts to an Observable and delegates to the Observable subscribe below, so emissions and
     * errors are handled exactly as there.
     */
    fun <S, D> Flowable<S>.subscribeFlowable(liveData: MutableLiveData<RepositoryData<D>>,
                                             transform: (S?) -> D?) {
        toObservable()
            .subscribe(liveData, transform)
    }

    /**
     * Writes the transformed value directly, not wrapped in RepositoryData. No error lambda is
     * passed, so failures never reach liveData.
     */
    fun <S, D> Flowable<S>.subscribeSuccess(liveData: MutableLiveData<D>,
                                            transform: (S?) -> D?) {
        toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({
                transform(it)?.let { data ->
                    liveData.value = data
                }
            })
    }

    /**
     * This is an extension named subscribe. Inside this class it is chosen over Observable's own
     * subscribe when called with a LiveData and a lambda.
     */
    fun <S, D> Observable<S>.subscribe(liveData: MutableLiveData<RepositoryData<D>>,
                                       transform: (S?) -> D?) {
        observeOn(AndroidSchedulers.mainThread())
            .subscribeBy({
                transform(it)?.let { data ->
                    liveData.value = RepositoryData.success(data)
                }
            }, { throwable ->
                if (throwable is ApiException) {
                    liveData.value = RepositoryData.error(
                            if (throwable.code == -17) "network_error" else "server_error",
                            statusCode = throwable.statusCode)
                }
            })
    }

    /**
     * As an extension, requestData compiles to a method with the receiver as its first parameter,
     * giving it the same JVM signature as this wrapper. The distinct JvmName avoids that clash,
     * and likewise for the wrappers below.
     */
    @JvmName("requestDataInto")
    fun <T> requestData(liveData: MutableLiveData<RepositoryData<T>>, flowable: Flowable<T>,
                        interceptor: ErrorInterceptor<T>? = null) = liveData.requestData(flowable, interceptor)

    @JvmName("requestTransformedInto")
    fun <S, D> requestData(liveData: MutableLiveData<RepositoryData<D>>, flowable: Flowable<S>,
                           transform: (S) -> D?) = liveData.requestData(flowable, transform)

    /**
     * Adapts a transform that takes non-null values to the nullable form, so a null item maps to
     * null and is dropped instead of reaching transform.
     */
    @JvmName("subscribeFlowableInto")
    fun <S, D> subscribeFlowable(flowable: Flowable<S>, liveData: MutableLiveData<RepositoryData<D>>,
                                 transform: (S) -> D?) = flowable.subscribeFlowable(liveData) { it?.let(transform) }

    @JvmName("subscribeSuccessInto")
    fun <S, D> subscribeSuccess(flowable: Flowable<S>, liveData: MutableLiveData<D>,
                                transform: (S) -> D?) = flowable.subscribeSuccess(liveData) { it?.let(transform) }

    /**
     * The callback runs only when a failure's statusCode matches, and it runs on the main thread
     * inside onError.
     */
    class ErrorInterceptor<T>(val statusCode: Int, val callback: () -> T)
}
