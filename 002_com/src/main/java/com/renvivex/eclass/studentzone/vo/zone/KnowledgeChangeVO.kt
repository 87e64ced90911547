/*
 * Pairs a course name with its current percentage and its change.
 */
package com.renvivex.eclass.studentzone.vo.zone

/**
 * 学科系统对象
 */
class KnowledgeChangeVO {
    var course: String = ""
    var currentPercentage: Int = 50
    var changePercentage: Int = 2
}
