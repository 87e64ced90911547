/*
 * Merges two repository LiveData sources, per-question exercise statistics and report base info,
 * into one ExamStaticsVO that is delivered to a single observer. Each source gets its own
 * ResourceBaseTransformer. Its transformData writes that source's fields onto the same shared VO
 * and returns it. Because the VO is shared, each emission carries whatever both sources have
 * filled in so far. BaseTransformer's composeTransformation does the combining, and
 * RepositoryData.error("error") is passed to it alongside the observer.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

import com.renvivex.eclass.studentzone.common.transformer.BaseTransformer
import com.renvivex.eclass.studentzone.common.utils.TimeUtils
import com.renvivex.eclass.studentzone.exercise.common.transformer.ResourceBaseTransformer
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic

class ExerciseStatisticTransformer(owner: LifecycleOwner) : BaseTransformer(owner) {

    fun observe(
        examDetail: LiveData<RepositoryData<List<ExerciseStatistic>>>,
        baseInfo: LiveData<RepositoryData<ExerciseReportBaseInfo>>,
        observer: Observer<RepositoryData<ExamStaticsVO>>
    ) {
        // Created once per observe call and captured by both anonymous transformers. Their
        // staticsVO parameter is ignored in favour of this instance.
        val examStatics = ExamStaticsVO()
        composeTransformation(
            observer,
            RepositoryData.error("error"),
            Transformer(
                examDetail,
                object : ResourceBaseTransformer<List<ExerciseStatistic>, ExamStaticsVO>() {
                    override fun transformData(
                        sourceData: List<ExerciseStatistic>,
                        staticsVO: ExamStaticsVO?
                    ): ExamStaticsVO{
                        examStatics.statistic = sourceData
                        return examStatics
                    }
                }
            ),
            Transformer(
                baseInfo,
                object : ResourceBaseTransformer<ExerciseReportBaseInfo, ExamStaticsVO>() {
                    override fun transformData(
                        sourceData: ExerciseReportBaseInfo,
                        staticsVO: ExamStaticsVO?
                    ): ExamStaticsVO {
                        examStatics.totalTime = TimeUtils.formatDuration(sourceData.questionTime)
                        examStatics.submitTime = TimeUtils.formatDateTime(sourceData.submitTime)
                        examStatics.wrightRate = sourceData.completeRate
                        // A null task score or personal score becomes 0f, so a missing task score
                        // counts as no score.
                        examStatics.taskScore = sourceData.taskScore ?: 0f
                        examStatics.score = sourceData.myScore ?: 0f
                        // Set only when taskScore is positive, for example 5f. A null or 0f score
                        // never resets the flag.
                        if (examStatics.taskScore > 0)
                            examStatics.showScore = true
                        return examStatics
                    }
                }
            )
        )
    }

}
