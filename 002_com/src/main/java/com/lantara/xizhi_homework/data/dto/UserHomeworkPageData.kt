package com.lantara.xizhi_homework.data.dto

import android.support.annotation.Keep
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData

/**
 * A page of the homework list (GET /homework/user_homeworks/) and the number of pages.
 */
@Keep
class UserHomeworkPageData(var user_homework_list: ArrayList<UserHomeworkData> = ArrayList(), var page_num: Int = 0)
