/*
 * Holds one page of collection results: the item list, a subject list and paging flags. Each
 * nested item carries resource, teacher, subject and update fields as plain mutable values with
 * empty or zero defaults.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep

import com.renvivex.eclass.studentzone.repository.model.collection.CollectionSummery

class CollectionVO {
    var data = mutableListOf<CollectionItem>()

    var subjectList = mutableListOf<CollectionSummery>()

    var isFirst = false

    var isLast = false

    var hasMore = false

    class CollectionItem {
        var uid = ""
        var resourceType = 0
        var sourceType = 0
        var resourceId = ""
        var resourceName = ""
        var link = ""
        var collectorId = ""
        var taskId = ""
        var teacherId = ""
        var teacherName = ""
        var subjectName = ""
        var subjectCode = ""
        var updateDate = ""
        var updateTime = 0L
        var ext = ""

        // 来源id
        var originId = ""
    }
}
