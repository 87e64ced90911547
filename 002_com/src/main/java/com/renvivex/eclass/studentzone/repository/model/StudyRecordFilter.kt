/*
 * Holds two mutable lists, subjects and time strings, that start empty.
 */
package com.renvivex.eclass.studentzone.repository.model

class StudyRecordFilter {
    var subjects: List<Subject> = ArrayList()
    var timeList: List<String> = ArrayList()

    class Subject(var code: String = "", var name: String)
}
