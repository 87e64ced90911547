package com.renvivex.eclass.login.model

/**
 * The student's own record from the sign-in service.
 */
class UserInfo(
    var id: String? = null,
    var account: String? = null,
    var name: String? = null,
    var className: String? = null,
    var photoUrl: String? = null,
    var schoolId: String? = null,
    var schoolName: String? = null,
    var stageCode: String? = null
)
