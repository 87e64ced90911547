/*
 * Declares a Retrofit GET that puts the given id into the {uid} path segment and emits a
 * MaterialLink wrapped in WebService.Response.
 */
package com.renvivex.eclass.studentzone.repository.remote

import com.renvivex.eclass.studentzone.repository.model.MaterialLink

import io.reactivex.Flowable

import retrofit2.http.GET
import retrofit2.http.Path

interface SchoolBasedWebService {
    @GET("/api/v1/resource/material/{uid}/link")
    fun getSchoolBasedMaterialLink(@Path("uid") id: String): Flowable<WebService.Response<MaterialLink>>

}
