/*
 * Turns Retrofit response streams into plain data streams with uniform ApiException errors, and
 * can merge them with a local source. getNetworkData unwraps each WebService.Response, sends every
 * failure through HttpErrorFunc and subscribes on the io scheduler. getNetworkBoundData builds on
 * it. Subclasses supply onTokenError, which HttpErrorFunc calls when an ApiException carries
 * status 403.
 */
package com.renvivex.eclass.studentzone.repository

import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.repository.remote.WebService
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import retrofit2.HttpException

abstract class AbstractBaseRepository {

    companion object {
        val jsonMediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
    }

    abstract fun onTokenError()

    /**
     * Classifies errors in this order: an HttpException becomes code -16, and an existing
     * ApiException is passed on, with status 403 rewritten to -18. No network gives -17, an
     * unresolved host gives -19, and anything else gives -20.
     */
    private inner class HttpErrorFunc<T> : Function<Throwable, Flowable<T>> {
        override fun apply(t: Throwable): Flowable<T> {
            Thread.sleep(100)
            Logger.i("BaseRepository", "error: ${t.message}")
            if (t is HttpException) {
                return Flowable.error(ApiException(code = -16, msg = t.message()))
            }
            if (t is ApiException) {
                // Example: a response with code 403 becomes ApiException(-19, 403) in
                // getNetworkData, then leaves here with code -18 after onTokenError has run.
                if (t.statusCode == 403) {
                    t.code = -18
                    onTokenError()
                }
                return Flowable.error(t)
            }
            if (!SystemUtil.isNetworkAvailable(InitContentProvider.getAppContext())) {
                return Flowable.error(ApiException(code = -17))
            }
            val message = t.message
            if (!message.isNullOrBlank()) {
                if (message.contains("No address associated with hostname", true)) {
                    return Flowable.error(ApiException(code = -19))
                }
            }
            return Flowable.error(ApiException(code = -20))
        }
    }

    /**
     *  exception catch and code set
     */
    fun <T> getNetworkData(networkDataSource: Flowable<WebService.Response<T>>): Flowable<T> = networkDataSource.flatMap {
        if (!it.isSuccessful) {
            Flowable.error(ApiException(code = -19, statusCode = it.code))
        } else if (it.data == null) {
            // Null data completes with no item, so getNetworkBoundData lets the local source run
            // on.
            Flowable.empty<T>()
        } else {
            Flowable.just(it.data!!)
        }
    }.onErrorResumeNext(HttpErrorFunc<T>()).subscribeOn(Schedulers.io())

    fun <T> getNetworkBoundData(
            networkDataSource: Flowable<WebService.Response<T>>,
            localDataSource: Flowable<T> = Flowable.empty()
    ): Flowable<T> = getNetworkData(networkDataSource).publish {
        Flowable.merge(it, localDataSource.subscribeOn(Schedulers.io()).takeUntil(it))
    }

}
