/*
 * Fetches knowledge chart items and relations for a chosen time range, merges them into one
 * KnowledgeGraphWebviewVO and hands it as JSON to a JavaScript function in a WebView page. Setting
 * timeRangeIndex updates the label and reloads, while setting allKnowledge changes the held object
 * in place. Injection needs setWebView to have been called and an object to have been loaded. It
 * runs after each load only while autoInject is true, and graphData reports each successful load.
 */
package com.renvivex.eclass.studentzone.myzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.webkit.ValueCallback
import android.webkit.WebView

import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.repository.ZoneRepository
import com.renvivex.eclass.studentzone.myzone.vo.zone.KnowledgeGraphWebviewVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.KnowledgeChartItem
import com.renvivex.eclass.studentzone.repository.model.KnowledgeRelation

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

class KnowledgeGraphViewModel : ViewModel() {
    private val repository = ZoneRepository()
    private val graphData = MutableLiveData<RepositoryData<Unit>>()
    val timeRangeLabels: Array<String> = InitContentProvider.getAppContext().resources.getStringArray(R.array.knowledge_time_range)!!
    private var timeRangeBounds: Array<Long> = SystemUtil.getCurrentWeekRange()
    private val gson = GsonBuilder().create()
    private var webviewVo: KnowledgeGraphWebviewVO? = null

    private var webView: WebView? = null

    fun setWebView(webView: WebView) {
        this.webView = webView
    }

    /**
     * Setting this, to true or to false, pushes the current object to the page at once if one has
     * been loaded.
     */
    var autoInject: Boolean = false
        set(value) {
            field = value
            webviewVo?.run { injectData() }
        }

    /**
     * Expected to be 0, 1 or 2. It picks the time range key, the label and the bounds computed in
     * loadGraphData, and any assignment starts a new load.
     */
    var timeRangeIndex: Int = 0
        set(value) {
            field = value
            webviewVo?.currentTime = timeRanges[value]
            currentTimeLabel.setValue(timeRangeLabels[value])
            loadGraphData()
        }

    val currentTimeLabel = MutableLiveData<String>().apply { value = timeRangeLabels[timeRangeIndex] }

    var allKnowledge: Boolean = false
        set(value) {
            field = value
            webviewVo?.isAllKnowledge = value
            if(autoInject) {
                injectData()
            }
        }

    fun loadGraphData() {
        // Recomputes the start and end bounds in milliseconds, so index 2 spans from epoch 0 to
        // now. Any other index keeps the previous bounds.
        when (timeRangeIndex) {
            0 -> timeRangeBounds = SystemUtil.getCurrentWeekRange()
            1 -> timeRangeBounds = SystemUtil.getSemesterRange()
            2 -> timeRangeBounds = arrayOf(0, System.currentTimeMillis())
        }

        // combineLatest waits for both requests, then rebuilds webviewVo on every later emission
        // of either source, so a fresh object replaces the old one each time.
        val observable = Flowable.combineLatest(repository.getKnowledgeChart(timeRangeBounds[0],timeRangeBounds[1]),
                repository.getKnowledgeRelation(timeRangeBounds[0], timeRangeBounds[1]),
                BiFunction<List<KnowledgeChartItem>, List<KnowledgeRelation>, Unit> { t1, t2 ->
                    webviewVo = KnowledgeGraphWebviewVO().apply {
                        currentTime = timeRanges[timeRangeIndex]
                        isAllKnowledge = this@KnowledgeGraphViewModel.allKnowledge
                        classNodeList = if(t1.isEmpty()) emptyList() else t1
                        nodeLineList = t2
                    }
                })
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
        observable.subscribeBy {
            graphData.setValue(RepositoryData.success(Unit))
            if(autoInject) {
                injectData()
            }
        }
    }

    // Passes the current graph data to the page loaded in the web view
    private fun injectData() {
        // The JSON is wrapped in single quotes so the page receives it as one string argument.
        val json = "'${gson.toJson(webviewVo)}'"
        webView?.evaluateJavascript("javascript:monitorSDKEventLister($json)",
                ValueCallback<String> { })
    }

    companion object {
        // Time range keys sent to the page, indexed like timeRangeLabels
        private val timeRanges = listOf("month", "semester", "all")
    }
}
