/*
 * Carries one page of collection results: the hasMore, isFirst and isLast paging flags, the
 * collected items, and a list of subject summaries. Every field is mutable and starts as false or
 * an empty list. Each nested CollectionItem is a flat record of String, Int and Long fields that
 * start empty or zero, so a freshly built item holds no usable ids until it is filled.
 */
package com.renvivex.eclass.studentzone.vo.zone.collection.rep

import com.renvivex.eclass.studentzone.repository.model.collection.CollectionSummery

class CollectionVO {
    var hasMore: Boolean = false
    var isFirst: Boolean = false
    var isLast: Boolean = false
    var data: MutableList<CollectionItem> = arrayListOf()
    var subjectList: MutableList<CollectionSummery> = arrayListOf()

    class CollectionItem {
        /**
         * 小组长导致的固定id
         */
        var uid: String = ""

        /**
         * 作业的id
         */
        var resourceId: String = ""
        //  收藏主键ID
        var collectorId: String = ""

        /**
         * 老师姓名
         */
        var teacherName: String = ""
        var resourceType: Int = 0
        var resourceName: String = ""
        var ext: String = ""

        var link: String = ""

        var updateDate: String = ""
        var sourceType: Int = 0

        /**
         * 作业的原始id
         */
        var originId: String = ""

        /**
         * 收藏夹的name
         */
        var subjectName: String = ""

        /**
         * 作业的taskId
         */
        var taskId: String = ""

        /**
         * 创建人id（老师）
         */
        var teacherId: String = ""

        /**
         * 科目
         */
        var subjectCode: String = ""

        // Kept beside the String updateDate as a Long that starts at 0L.
        var updateTime:Long = 0L
    }
}
