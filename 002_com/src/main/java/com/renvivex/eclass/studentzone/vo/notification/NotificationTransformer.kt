/*
 * Turns repository notifications into NotificationVO objects, one per input and in the same order.
 * transform copies the plain fields, fills missing param values with empty strings or -1, sets the
 * query flag from the task type and splits the title according to the notice type. transformRead
 * runs transform and then marks every result as read.
 */
package com.renvivex.eclass.studentzone.vo.notification

import com.renvivex.eclass.studentzone.repository.model.Notification
import java.util.regex.Pattern

object NotificationTransformer {

    // 匹配标题中的 #{...} 片段
    private val pattern = Pattern.compile("\\#\\{(.*?)\\}")

    /**
     * 消息通知转换
     */
    fun transform(notifications: List<Notification>): List<NotificationVO> {
        val result = ArrayList<NotificationVO>()
        notifications.forEach {
            val notificationVO = NotificationVO()
            notificationVO.id = it.id
            notificationVO.read = it.read
            notificationVO.content = it.content
            notificationVO.noticeType = it.noticeType
            notificationVO.offset = it.offset
            notificationVO.createTime = it.createTime
            notificationVO.redirectId = it.redirectId
            notificationVO.redirectType = it.redirectType
            notificationVO.paper = it.paper
            // Unlike the fields below, recommendId stays null when param is null instead of
            // falling back to a default.
            notificationVO.recommendId = it.param?.questionId
            notificationVO.commentId = it.param?.commentId ?: ""
            notificationVO.paramType = it.param?.type ?: -1
            notificationVO.paramResId = it.param?.resId ?: ""
            notificationVO.paramExt = it.param?.ext ?: ""
            notificationVO.paramMaterialType = it.param?.materialType ?: -1
            notificationVO.paramResName = it.param?.resName ?: ""

            // Only task types 1 and 2 set isSupportQuery; any other type leaves the VO's own
            // default.
            if (arrayListOf(1, 2).contains(it.taskType)) {
                notificationVO.isSupportQuery = true
            }

            // Notice type 1 keeps the whole title and only strips the markers; "} " is removed
            // together with its space, so "#{Math} quiz" becomes "Mathquiz".
            if (notificationVO.noticeType == 1) {
                notificationVO.title =
                    it.title.replace("#{", "").replace("} ", "").replace("}", "")
            } else {
                val data = getData(it.title)
                notificationVO.subject = data[0]
                notificationVO.teacher = data[1]
            }

            result.add(notificationVO)
        }
        return result
    }

    /**
     * 消息通知转换(已读)
     */
    fun transformRead(notifications: List<Notification>): List<NotificationVO> {
        val result = transform(notifications)
        result.forEach {
            it.read = true
        }
        return result
    }

    /**
     * Only the first, non-greedy #{...} match is used: its inner text becomes the subject, and the
     * title with that match removed and trimmed becomes the teacher. "#{Math} notice" gives
     * ["Math", "notice"], and a title with no match gives two empty strings.
     */
    private fun getData(source: String): Array<String> {
        val matcher = pattern.matcher(source)
        var content = ""
        var teacher = ""
        if (matcher.find()) {
            content = matcher.group(1) // 内容
            val group = matcher.group(0)
            teacher = source.replace(group, "").trim()
        }
        return arrayOf(content, teacher)
    }
}
