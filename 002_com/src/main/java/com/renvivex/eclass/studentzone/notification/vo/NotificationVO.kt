/*
 * Mutable display model for one notification, filled by NotificationTransformer; its defaults
 * match the fallbacks the transformer writes when a notification has no param.
 */
package com.renvivex.eclass.studentzone.notification.vo

/**
 * As a data class, equality, hashCode and copy cover all fields; recommendId is the only nullable
 * one.
 */
data class NotificationVO(
    var id: String = "",

    var title: String = "",

    var content: String = "",

    var subject: String = "",

    var teacher: String = "",

    var noticeType: Int = 0,

    var read: Boolean = false,

    var offset: Long = 0,

    var createTime: Long = 0,

    var redirectType: Int = 0,

    var redirectId: String = "",

    var paper: Boolean = false,

    var recommendId: String? = null,

    var commentId: String = "",

    var paramType: Int = -1,

    var paramResId: String = "",

    var paramMaterialType: Int = -1,

    var paramResName: String = "",

    var paramExt: String = "",

    var isSupportQuery: Boolean = false,
)
