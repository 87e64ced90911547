/*
 * Fetches one knowledge card by its id. It returns a LiveData that starts in the loading state and
 * then moves to success with the card or to an error.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.ZoneRepository
import com.renvivex.eclass.studentzone.repository.model.KnowledgesCard
import com.renvivex.eclass.studentzone.vo.zone.KnowledgeGraphWebviewVO
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 *     知识图谱卡片页面viewMode
 */
class KnowledgesCardsModel : ViewModel() {

    companion object {
        private val PERIOD_DESCRIPTION = listOf("month", "semester", "all")
    }

    private var knowledgeGraphWebviewVO: KnowledgeGraphWebviewVO? = null

    private var webView: WebView? = null

    private val zoneRepository = ZoneRepository()
    private val graphLiveData = MutableLiveData<RepositoryData<Unit>>()
    private var period = SystemUtil.getCurrentWeekTime()

    private var gson: Gson = GsonBuilder().create()

    fun getKnowledgesCards(knowledgeId: String): LiveData<RepositoryData<KnowledgesCard>> {
        val liveData = MutableLiveData<RepositoryData<KnowledgesCard>>()
        // Set synchronously, so an observer sees loading before the request ends; setValue
        // requires the main thread.
        liveData.value = RepositoryData.loading()
        // Results are delivered on the main thread, and the subscriber then posts them to the
        // LiveData.
        val observable = zoneRepository.postKnowledgesId(knowledgeId).observeOn(AndroidSchedulers.mainThread()).toObservable()
        observable.subscribes({
            liveData.postValue(RepositoryData.success(it))
        }, {
            // On failure the error reaches the log and the LiveData.
            it.printStackTrace()
            liveData.postValue(RepositoryData.error("error"))
        })
        // Returned before the request finishes; each call makes a new LiveData and a new request.
        return liveData
    }

}
