package com.lantara.xizhi_homework.data.dto

import android.support.annotation.Keep
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData

/**
 * A page of the homework list.
 */
@Keep
class UserHomeworkPageData(var user_homework_list: ArrayList<UserHomeworkData> = ArrayList())
