package com.renvivex.eclass.studentzone.vo.zone.collection.rep

/**
 *     resourceId ：收藏相关id（表数据id）。
 *     sourceId： 表示真实收藏的资源
 *     collected：收藏状态 true=收藏 false=未收藏
 *     collectId：收藏id，取消收藏需要
 */
data class CollectionStatusVO(
    var sourceId: String,
    var resourceId: String,
    var collected: Boolean = false,
    var collectId: String = "",
    var isQuery :Boolean= false,
)
