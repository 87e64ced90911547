/*
 * Holds one analysis entry, which may be a topic, a combined entry or a method, with its text,
 * hidden content, description and score.
 */
package com.lantara.xizhi_course.dto.bean

class CQTAnalysisBean {
    var id: String= ""

    /**
     * 属于哪个类型
     */
    var type = 0

    /**
     * type 为 0 时用于区分 topic（1）与综合
     */
    var level = 0

    /**
     * Topic属于的知识点和相关文件
     */
    var topic: CQTTopicBean? = null
    /**
     * Method相关
     */
    var method: CQTMethonBean? = null
    var text: String? = null

    var hidden_content: String? = null

    var simple_description: String? = null

    // 评分
    var score: Int? = null
    /**
     * type 0 with level 1 gives 1, type 0 with any other level gives 2, and any nonzero type gives
     * 3.
     */
    val itemType get() = if (type==0) {
        if (level==1) {
            1   // topic
        } else {
            2   // 综合
        }
    }else 3 // method
}
