/*
 * Turns repository Notification records into NotificationVO display objects by copying the shared
 * fields, flattening the nullable param into plain values with fallbacks, and deriving either a
 * cleaned title or a subject and teacher pair from the raw title according to noticeType.
 * transformRead calls transform and then marks every result as read. The compiled pattern is
 * shared by all calls through getData.
 */
package com.renvivex.eclass.studentzone.notification.vo

import com.renvivex.eclass.studentzone.repository.model.Notification
import java.util.regex.Pattern

object NotificationTransformer {

    /**
     * Lazily captures the text inside the first "#{...}", so for "#{Math} Mr Lee" group 1 is
     * "Math" and group 0 is "#{Math}".
     */
    private val pattern = Pattern.compile("\\#\\{(.*?)\\}")

    fun transform(notifications: List<Notification>): List<NotificationVO> {
        val notificationVOList = ArrayList<NotificationVO>()
        notifications.forEach {
            val notificationVO = NotificationVO().apply {
                id = it.id
                read = it.read
                content = it.content
                noticeType = it.noticeType
                offset = it.offset
                createTime = it.createTime
                redirectId = it.redirectId
                redirectType = it.redirectType
                paper = it.paper

                // When param is null, recommendId stays null while the other param fields fall
                // back to "" or -1.
                recommendId = it.param?.questionId
                commentId = it.param?.commentId ?: ""
                paramType = it.param?.type ?: -1
                paramResId = it.param?.resId ?: ""
                paramExt = it.param?.ext ?: ""
                paramMaterialType = it.param?.materialType ?: -1
                paramResName = it.param?.resName ?: ""
                // isSupportQuery keeps its false default unless taskType is 1 or 2.
                if (listOf(
                        1,
                        2
                    ).contains(it.taskType)
                ) {
                    isSupportQuery = true
                }

                // Removing "} " before "}" also drops the space after the brace, so "#{Math}
                // homework" becomes "Mathhomework".
                if (noticeType == 1) {
                    title = it.title
                        .replace("#{", "")
                        .replace("} ", "")
                        .replace("}", "")
                } else {
                    // subject gets the bracketed text and teacher the trimmed remainder; a title
                    // without "#{...}" leaves both empty.
                    val data = getData(it.title)
                    subject = data[0]
                    teacher = data[1]
                }
            }

            notificationVOList.add(notificationVO)
        }

        return notificationVOList
    }

    fun transformRead(notifications: List<Notification>): List<NotificationVO> {
        val notificationVOList = transform(notifications)
        notificationVOList.forEach {
            // These objects are newly built by transform, so the input notifications are not
            // changed.
            it.read = true
        }
        return notificationVOList
    }

    // Splits a title into the text inside "#{...}" and the trimmed remainder.
    private fun getData(title: String): Array<String> {
        val matcher = pattern.matcher(title)

        var sub = ""
        var rest = ""

        if (matcher.find()) {
            sub = matcher.group(1)
            val rempate = matcher.group(0)
            // replace removes every occurrence of the matched marker, not only the first.
            rest = title.replace(rempate, "").trim()
        }

        return arrayOf(sub, rest)
    }
}
