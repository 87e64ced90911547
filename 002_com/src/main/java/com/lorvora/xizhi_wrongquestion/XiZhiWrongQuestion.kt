/*
 * Entry points for the wrong-question feature. init gives the local data store the application.
 * One call logs an analytics event and opens the wrong-question list. Another asks the server to
 * create a redo set and then routes to the redo screen. The redo flow is asynchronous, and a
 * failure only shows a short toast with the error message.
 */
package com.lorvora.xizhi_wrongquestion

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantara.xizhi_common.utils.AnalysisUtil
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.ResultData
import com.lorvora.xizhi_wrongquestion.business.wrongquestion.WrongQuestionActivity
import com.lorvora.xizhi_wrongquestion.common.dto.CreateWrongQuestionResult
import com.lorvora.xizhi_wrongquestion.common.net.HttpMethods
import com.lorvora.xizhi_wrongquestion.util.localdata.LocalDataManager

object XiZhiWrongQuestion {

    fun init(application: Application){

        LocalDataManager.init(application);
    }

    /**
     * 进入错题列表页面
     */
    fun launchWrongQuestionListPage() {
        AnalysisUtil.onEvent("ClickWrongQuestionRecord")
        ActivityUtils.startActivity(WrongQuestionActivity::class.java)
    }

    /**
     * 请求并且跳转错题重做页面并开始作业
     */
    fun createAndLaunchWrongQuestionRedo(map: Map<String, Any?>? = null) {


        // Without a caller map, the request sends show_revised = 1. A map that is passed is sent
        // as given, so it must carry that key itself if needed.
        HttpMethods.getInstance().createWrongQuestionRedo(map ?: mapOf("show_revised" to 1))
            .subscribe(object : BaseSubscriber<ResultData<CreateWrongQuestionResult>>() {
                override fun onError(errorData: ErrorData) {
                    ToastUtils.showShort(errorData.msg)
                }

                override fun onNext(data: ResultData<CreateWrongQuestionResult>) {

                    var createWrongQuestionResult = data.data

                    // Collects the question_history_id of each history entry in the order the
                    // server returned them.
                    var questionhistoryids =
                        ArrayList<String>()
                    createWrongQuestionResult.questionHistoryList.forEach {
                        questionhistoryids.add(it.question_history_id)
                    }

                    // Navigation happens only when at least one id was collected. The redo page
                    // receives the new homework id and the id list, and an empty result ends
                    // without any message.
                    if (questionhistoryids.size > 0) {
                        ARouter.getInstance().build("/xizhiaihomework/WroQueModelActivity")
                            .withString(
                                "homeworkId",
                                createWrongQuestionResult.id
                            ).withStringArrayList("questionHistoryList", questionhistoryids).navigation()
                    }
                }
            })
    }
}
