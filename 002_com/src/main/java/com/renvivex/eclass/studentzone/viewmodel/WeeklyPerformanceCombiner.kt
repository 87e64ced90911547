/*
 * Combines a Behavior and a WeeklyRecommend into one WeeklyPerformanceVO. Care binding, scores,
 * rank and student count come from the first. Recommendation, star and break-rate figures come
 * from the second.
 */
package com.renvivex.eclass.studentzone.viewmodel

import com.renvivex.eclass.studentzone.repository.model.Behavior
import com.renvivex.eclass.studentzone.repository.model.WeeklyRecommend
import com.renvivex.eclass.studentzone.vo.zone.WeeklyPerformanceVO

import io.reactivex.functions.BiFunction

internal object WeeklyPerformanceCombiner: BiFunction<Behavior, WeeklyRecommend, WeeklyPerformanceVO> {
    override fun apply(t1: Behavior, t2: WeeklyRecommend): WeeklyPerformanceVO {
        return WeeklyPerformanceVO().apply {
            bindCare = t1.hasBindCare
            currentWeekScore = t1.currentWeekScore
            totalScore = t1.totalScore
            rank = t1.rank
            studentNums = t1.studentNums
            recommendDelta = t2.recommendDelta
            recommendTotal = t2.recommendTotal
            studentStarDelta = t2.studentStarDelta
            studentStarTotal = t2.studentStarTotal
            breakRate = t2.breakRate
            teacherStarDelta = t2.teacherStarDelta
            teacherStarTotal = t2.teacherStarTotal
            // True only when all three weekly deltas are zero, so deltas 0, 0, 0 give true and 0,
            // 2, 0 give false. It reads the fields copied just above, so it must stay after them.
            showTotal = (recommendDelta == 0) and (studentStarDelta == 0) and (teacherStarDelta == 0)

        }
    }
}
