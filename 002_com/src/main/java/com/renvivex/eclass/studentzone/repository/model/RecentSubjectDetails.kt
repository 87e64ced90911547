/*
 * Pairs one best and one worst subject with a list of per-subject rate and increase figures.
 */
package com.renvivex.eclass.studentzone.repository.model

/**
 * 优生差生
 */
class RecentSubjectDetails {

    open class SubjectDetails {
        var subjectCode: String = ""
        var subjectName: String = ""
    }

    /**
     * Extends the base so rate rows also carry subject code and name.
     */
    class SubjectDetailsWithRate : SubjectDetails() {
        var rate: Int = 0
        var increase: Int = 0
    }

    /**
     * Fixed instances: callers fill in fields but never replace the objects.
     */
    val excellentSubject: SubjectDetails = SubjectDetails()
    val poorSubject: SubjectDetails = SubjectDetails()
    var subjectDetails: List<SubjectDetailsWithRate> = listOf()
}
