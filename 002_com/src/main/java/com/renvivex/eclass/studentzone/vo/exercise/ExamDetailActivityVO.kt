package com.renvivex.eclass.studentzone.vo.exercise

import java.util.ArrayList

/**
 * 结束作答的vo
 */
class ExamDetailActivityVO(
    val examDetailVOList: List<ExamQuestionVO>,
    val encourageToAnswerTips: String,
    val paperImageList: List<String> = emptyList(),
    var mark: Boolean = false,
    var timeLimited: Boolean = false,  //是否为限时作答
    var timeout: Int = 0  //倒计时时间
) {

    /**
     * 资源
     */
    var paperResourceList: List<PaperResourceVO> = ArrayList()
    /**
     * 标题序号列表
     */
    var indexTitleList: List<String> = ArrayList()
}
