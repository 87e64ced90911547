package com.lantara.xizhi_course.common.utils

import com.lorvora.xizhi_problems.utils.ProblemsLibConstantsUtil

/**
 * The course's constants: the option letters (those of the problems' options).
 */
object XiZhiTopicConstantsUtil {
    @JvmField
    val OPTIONS_LETTER: Array<String> = ProblemsLibConstantsUtil.optionsCst
}
