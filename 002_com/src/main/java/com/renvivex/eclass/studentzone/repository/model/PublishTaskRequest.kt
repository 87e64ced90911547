/*
 * Request body naming a task, its subject and the chapters it covers; taskType defaults to 6 and
 * chapterInfo to an empty list.
 */
package com.renvivex.eclass.studentzone.repository.model

class PublishTaskRequest(
    val taskType: Int = 6,
    val taskName: String = "",
    val chapterInfo: List<ChapterInfo> = emptyList(),
    val subject: String = ""
) {
    class ChapterInfo(
        val chapterId: String = "",
        val chapterName: String = ""
    )
}
