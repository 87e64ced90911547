package com.renvivex.eclass.login.model

import com.renvivex.eclass.studentzone.repository.model.FridayDataInfo

/**
 * What the login workers gather, saved as JSON and handed to the token listeners: one flat record
 * whose names are those of the user table (UserDataInfo) and of FridayDataInfo.
 */
class SharedUserInfo {
    var token: String = ""
    var tokenLogin: Boolean = false
    var auth: Int = 0

    var userId: String = ""
    var school: String = ""
    var classroom: String = ""
    var stage: String = ""
    var userType: String = ""
    var province: String = ""
    var city: String = ""
    var country: String = ""
    var bindCare: String = ""
    var userMode: Int = 0
    var userModeName: String? = null

    var id: String? = null
    var account: String? = null
    var name: String? = null
    var className: String? = null
    var photoUrl: String? = null
    var schoolId: String? = null
    var schoolName: String? = null
    var stageCode: String = ""

    fun setFradayInfo(info: FridayDataInfo?) {
        info ?: return
        userId = info.userId
        school = info.school
        classroom = info.classroom
        stage = info.stage
        userType = info.userType
        province = info.province
        city = info.city
        country = info.country
        bindCare = info.bindCare
        userMode = info.userMode
        userModeName = info.userModeName
    }

    fun setStudentInfo(user: UserInfo?) {
        user ?: return
        id = user.id
        account = user.account
        name = user.name
        className = user.className
        photoUrl = user.photoUrl
        schoolId = user.schoolId
        schoolName = user.schoolName
        stageCode = user.stageCode ?: ""
    }

    fun buildUserInfo(): UserInfo =
        UserInfo(id, account, name, className, photoUrl, schoolId, schoolName, stageCode)
}
