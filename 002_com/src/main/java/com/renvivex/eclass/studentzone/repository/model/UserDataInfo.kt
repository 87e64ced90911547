package com.renvivex.eclass.studentzone.repository.model

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The signed-in user, as the login JSON and GET /api/security/v1/students/info give it; one row per
 * user in the User table. The current user is the one saved last (lastActiveTime).
 */
@Entity(tableName = "User")
class UserDataInfo {
    var account: String? = null
    var auth: Int = 0
    var city: String? = null
    var className: String? = null
    var classroom: String? = null
    var id: String? = null
    var name: String? = null
    var photoUrl: String? = null
    var province: String? = null
    var school: String? = null
    var schoolId: String? = null
    var schoolName: String? = null
    var stage: String? = null
    var token: String? = null
    @PrimaryKey
    @JvmField
    var userId: String = ""
    var userType: String? = null
    var stageCode: String = ""
    var lastActiveTime: Long = System.currentTimeMillis()
}
