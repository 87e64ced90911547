/*
 * Holds the collected state and collect id for one resource from one source.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone.collection.rep

data class CollectionStatusVO(
    var sourceId: String,
    var resourceId: String,
    var collected: Boolean = false,
    var collectId: String = "",
    var isQuery: Boolean = false // true:表示只是用于查询的收藏状态
)
