/*
 * Holds the fields of a collection post request; the nested extra object is created once and
 * cannot be replaced.
 */
package com.renvivex.eclass.studentzone.vo.zone.collection.request

class CollectionPostVO {
    var sourceType: Int = 0
    var resourceId: String = ""
    var sourceId: String = ""
    var subjectCode: String = ""
    var teacherId: String = ""
    var courseWareId: String = ""
    var capsuleId: String = ""
    val extra = Extra()

    class Extra {
        var originId: String = ""
    }
}
