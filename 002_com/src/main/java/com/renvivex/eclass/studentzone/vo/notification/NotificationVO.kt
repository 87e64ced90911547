/*
 * Holds one notification's text, type, read flag, timestamps and redirect or resource parameters
 * as a mutable data class; every field has a default, so it can be built with no arguments and
 * filled in afterward.
 */
package com.renvivex.eclass.studentzone.vo.notification

/**
 * Equality, hashCode and copy cover all twenty properties, so changing one after storing the
 * object in a hash set or map changes its hash.
 */
data class NotificationVO(
        var id: String = "",
        var title: String = "",
        var content: String = "",
        var subject: String = "",
        var teacher: String = "",
        var noticeType: Int = 0,
        var read: Boolean = false,
        var offset: Long = 0L,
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
        var isSupportQuery: Boolean = false
)
