package com.lorvora.xizhi_wrongquestion.common.dto.data

/**
 * The wrong-question counts of one node of the teaching-material tree.
 */
class WQStatisticNodeData {
    var question_num: Int = 0
    var correct_num: Int = 0
    var error_num: Int = 0
    var revised_num: Int = 0
}
