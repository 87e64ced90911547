/*
 * Contract for row views that display one homework entry.
 */
package com.lantara.xizhi_homework.business.homeworklist

import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData

interface IHomeworkItemView {

    fun setData(data: UserHomeworkData)

}
