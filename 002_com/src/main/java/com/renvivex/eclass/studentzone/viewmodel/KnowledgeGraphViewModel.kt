/*
 * Loads knowledge chart nodes and their relations for a chosen time range and passes them as JSON
 * to a page in a WebView. onTimeRangeChanged stores the selection, and getKnowledgeGraphData turns
 * it into a start/end pair. It then combines both repository streams into a new
 * KnowledgeGraphWebviewVO. Injection needs both a built VO and webViewReady, so whichever of the
 * two arrives last triggers it. Changing showAll updates the current VO and injects it again.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.ZoneRepository
import com.renvivex.eclass.studentzone.repository.model.KnowledgeChartItem
import com.renvivex.eclass.studentzone.repository.model.KnowledgeRelation
import com.renvivex.eclass.studentzone.vo.zone.KnowledgeGraphWebviewVO
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction

/**
 *     图表页面 ViewModel
 */
class KnowledgeGraphViewModel : ViewModel() {

    companion object {
        /**
         * Indexed by selection, so selection must stay within 0..2 or the lookup throws.
         */
        private val PERIOD_DESCRIPTION = listOf("month", "semester", "all")
    }

    /**
     * 展示全部知识体系
     */
    var showAll: Boolean = false
        set(value) {
            field = value
            // Patches the VO already built so the next injection carries the flag; before any data
            // arrives the VO is null and the flag is applied when the VO is built.
            knowledgeGraphWebviewVO?.setAllKnowledge(value)
            if (webViewReady) {
                injectData()
            }
        }

    var webViewReady = false
        set(value) {
            // Any assignment, true or false, injects once a VO exists.
            field = value
            if (knowledgeGraphWebviewVO != null) {
                injectData()
            }
        }

    var selection = 0

    fun onTimeRangeChanged(index: Int) {
        selection = index
        // Relabels the current VO at once, before the reload replaces it.
        knowledgeGraphWebviewVO?.setCurrentTime(PERIOD_DESCRIPTION[selection])
        // Assumes the resource array has an entry for every index passed in.
        selectedRange.value = selectableData[selection]
        getKnowledgeGraphData()
    }

    val selectableData: Array<String>

    private var knowledgeGraphWebviewVO: KnowledgeGraphWebviewVO? = null

    private var webView: WebView? = null

    fun setDisplayWebView(webView: WebView) {
        this.webView = webView
    }

    private val zoneRepository = ZoneRepository()
    private val graphLiveData = MutableLiveData<RepositoryData<Unit>>()
    private var period: Array<Long> = SystemUtil.getCurrentWeekTime()

    val selectedRange = MutableLiveData<String>()

    private var gson: Gson = GsonBuilder().create()

    init {
        // The resource array's order must match the selection indexes used by
        // getKnowledgeGraphData.
        selectableData =
                StudentApplication.application.resources.getStringArray(R.array.knowledge_time_range)
        selectedRange.value = selectableData[selection]
    }

    fun getKnowledgeGraphData() {
        // A selection outside 0..2 leaves the previous period in place.
        when (selection) {
            0 -> {
                period = SystemUtil.getCurrentWeekTime()
            }
            1 -> {
                period = SystemUtil.getCurrentPeriod()
            }
            2 -> {
                // Start at 0 and end at now spans every record.
                period = arrayOf(0, System.currentTimeMillis())
            }
        }
        // combineLatest emits only after both sources have emitted; any later emission from either
        // rebuilds the VO.
        val observable = Flowable.combineLatest(zoneRepository.getKnowledgeChart(period[0], period[1]),
                zoneRepository.getKnowledgeRelation(period[0], period[1]),
                BiFunction<List<KnowledgeChartItem>, List<KnowledgeRelation>, Unit>
                { classNodeList, nodeLIneList ->
                    knowledgeGraphWebviewVO = KnowledgeGraphWebviewVO()
                    knowledgeGraphWebviewVO?.setCurrentTime(PERIOD_DESCRIPTION[selection])
                    knowledgeGraphWebviewVO?.setAllKnowledge(showAll)
                    // An empty list is replaced with emptyList(); a non-empty one is passed on
                    // unchanged.
                    knowledgeGraphWebviewVO?.setClassNodeList(if (classNodeList.isEmpty()) emptyList() else classNodeList)
                    knowledgeGraphWebviewVO?.setNodeLineList(nodeLIneList)
                }).toObservable().observeOn(AndroidSchedulers.mainThread())
        observable.subscribes({
            // Success carries no payload; the built VO lives in knowledgeGraphWebviewVO.
            graphLiveData.value = RepositoryData.success(null)
            if (webViewReady) {
                injectData()
            }
        })
    }

    private fun injectData() {
        val json = gson.toJson(knowledgeGraphWebviewVO)
        // Single quotes make the JSON arrive in the page as a string literal.
        val encodeJson = "'$json'"
        // Nothing happens when no WebView has been set, and the script's result is ignored.
        webView?.evaluateJavascript("javascript:monitorSDKEventLister($encodeJson)") {}

    }
}
