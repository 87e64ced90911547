package com.renvivex.eclass.studentzone.repository.model.collection

/**
 * One collected resource of a CollectionWrapModel page.
 */
class CollectionItemModel {
    var uid: String = ""
    var collectorId: String = ""
    var resourceId: String? = null
    var resourceName: String? = null
    var resourceType: Int = 0
    var resourceUrl: String? = null
    var sourceId: String? = null
    var sourceType: Int = 0
    var subjectCode: String? = null
    var teacherId: String? = null
    var teacherName: String? = null
    var updateTime: Long = 0
    var ext: Ext = Ext()

    class Ext {
        var ext: String = ""
        var originId: String = ""
    }
}
