/*
 * Subject mastery radar items, plus a data flag that starts true.
 */
package com.renvivex.eclass.studentzone.vo.zone

class SubjectGraspVO {
    var hasSubjectData = true
    var subjectList: MutableList<RadarItemVO> = java.util.ArrayList()
}
