/*
 * Holds a mutable list of radar items, with hasSubjectData true by default.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class SubjectGraspVO {
    var hasSubjectData: Boolean = true

    var subjectList: MutableList<RadarItemVO> = arrayListOf()
}
