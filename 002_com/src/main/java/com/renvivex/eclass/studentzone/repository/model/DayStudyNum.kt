/*
 * Counts of materials and questions studied for the period named by belongTime.
 */
package com.renvivex.eclass.studentzone.repository.model

class DayStudyNum {
    var meterialNum: Int = 0
    var questionNum: Int = 0
    var belongTime: String = ""
}
