/*
 * Declares a Retrofit call that posts feedback fields form-encoded to /api/issue, with
 * content-type and authorization headers plus timestamp and authId query parameters. The reply is
 * emitted through an RxJava Flowable.
 */
package com.renvivex.eclass.studentzone.repository.remote

import io.reactivex.Flowable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface JiraService {

    @FormUrlEncoded
    @POST("/api/issue")
    fun postFeedback(@Header("Content_Type") contentType: String,
                     @Header("Authorization") AuthorizationCode: String,
                     @Query("timestamp") timestamp: String,
                     @Query("authId") authId: String,
                     @FieldMap data: MutableMap<String, String>)
            : Flowable<Response<Void>>

    class Response<T>(
            val status: Int = -1,
            val msg: String = "",
            val data: T? = null) {
        // Only status 200 counts as success, so the default of -1 never does.
        val isSuccessful: Boolean
            get() = status == 200
    }
}
