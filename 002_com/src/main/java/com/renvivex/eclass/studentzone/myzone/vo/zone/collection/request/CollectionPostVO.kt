/*
 * Carries the fields sent when collecting a resource, with originId nested in a fixed Extra
 * object.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone.collection.request

class CollectionPostVO {
    var sourceType = 0
    var resourceId = ""
    var sourceId = ""
    var subjectCode = ""
    var teacherId = ""
    var courseWareId = ""
    var capsuleId = ""
    val extra = Extra()

    class Extra() {
        var originId = ""
    }
}
