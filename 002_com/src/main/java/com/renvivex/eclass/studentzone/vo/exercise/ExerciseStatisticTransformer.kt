/*
 * Merges two repository streams, exercise statistics and report base info, into one ExamStaticsVO
 * for a single observer through composeTransformation, starting from a loading state. Each
 * stream's transformer writes its own fields into the same shared object and returns it. The
 * result therefore fills up as each source delivers data, in whatever order they arrive.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

import com.renvivex.eclass.studentzone.common.transformer.BaseTransformer
import com.renvivex.eclass.studentzone.common.transformer.ResourceBaseTransformer
import com.renvivex.eclass.studentzone.common.utils.TimeUtils
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic

class ExerciseStatisticTransformer(owner: LifecycleOwner) : BaseTransformer(owner) {
    // 将统计数据与报告基础信息合并到同一个 ExamStaticsVO 中
    fun observe(examDetail: LiveData<RepositoryData<List<ExerciseStatistic>>>,
                baseInfo: LiveData<RepositoryData<ExerciseReportBaseInfo>>,
                observer: Observer<RepositoryData<ExamStaticsVO>>) {
        // Both transformers share this one instance and ignore destData. Each update returns the
        // same object and leaves the other source's fields as they were.
        val vo = ExamStaticsVO()
        composeTransformation(
            observer,
            RepositoryData.loading(),
            Transformer(examDetail, object : ResourceBaseTransformer<List<ExerciseStatistic>, ExamStaticsVO>() {
                override fun transformData(sourceData: List<ExerciseStatistic>, destData: ExamStaticsVO?): ExamStaticsVO {
                    vo.statistic = sourceData
                    return vo
                }
            }),
            Transformer(baseInfo, object : ResourceBaseTransformer<ExerciseReportBaseInfo, ExamStaticsVO>() {
                override fun transformData(sourceData: ExerciseReportBaseInfo, destData: ExamStaticsVO?): ExamStaticsVO {
                    vo.totalTime = TimeUtils.formatTimeWithHour(sourceData.questionTime.toLong())
                    vo.submitTime = TimeUtils.formatDate(sourceData.submitTime.toLong())
                    vo.wrightRate = sourceData.completeRate
                    // Null scores become 0f. showScore is set only when taskScore is positive and
                    // is never reset here, so a later zero score leaves it true.
                    vo.taskScore = sourceData.taskScore ?: 0f
                    vo.score = sourceData.myScore ?: 0f
                    if (vo.taskScore > 0) {
                        vo.showScore = true
                    }
                    return vo
                }
            })
        )
    }
}
