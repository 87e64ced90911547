package com.lantara.xizhi_common.utils

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils
import com.lantara.xizhi_common.dto.data.XiZhiAnalysisBean

/**
 * Screens of one xizhi module that another module opens, by class name (the modules don't build
 * against each other).
 */
object GlobalRouteUtil {
    private const val ANALYSIS_WRONG_QUESTION =
        "com.lantara.xizhi_homework.business.analysis.AnalysisWroQueModActivity"

    /**
     * The analysis of a wrong question, with the extras AnalysisWroQueModActivity reads. The
     * activity takes one result per question; a caller that gives none (the wrong-question book)
     * has each shown as answered wrong (0).
     */
    @JvmStatic
    fun jumpAnalysisActivity(bean: XiZhiAnalysisBean) {
        val intent = Intent().setClassName(Utils.getApp(), ANALYSIS_WRONG_QUESTION)
            .putExtra("HOMEWORK_NAME", bean.homeworkName)
            .putExtra("HOMEWORK_ID", bean.homeworkId)
            .putExtra("CUR_INDEX", bean.curIndex)
            .putExtra("TOTAL_NUM", bean.totalNum)
            .putExtra("QUESTION_HISTORY_IDS", bean.questionHistoryIds)
            .putExtra("ANSWER_RESULT", bean.answerResult ?: IntArray(bean.questionHistoryIds?.size ?: 0))
            .putExtra("FINISH_TIME", bean.finishTime)
        ActivityUtils.startActivity(intent)
    }
}
