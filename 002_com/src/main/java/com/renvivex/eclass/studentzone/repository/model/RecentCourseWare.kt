/*
 * Describes one recent courseware item; every field defaults to empty text or zero.
 */
package com.renvivex.eclass.studentzone.repository.model

class RecentCourseWare(
    val id: String = "",
    val name: String = "",
    val createTime: Long = 0,
    val url: String = "",
    val thumbnailUrl: String = "")
