package com.renvivex.eclass.studentzone.repository.model

/**
 * Every string field defaults to empty rather than null, and userMode defaults to 0, the student
 * identity.
 */
class FridayDataInfo {
    var userMode = 0 // 0=学生身份，1=家长身份， 2=老师身份
    var school = ""
    var stage = "" // 0=小学,2=初中
    var userType = "" // 用户类型 SCHOOL-学校 GLOBAL-直营
    var province = "" // 省
    var city = "" // 市
    var country: String = ""
    var bindCare: String = ""  //学生号，辅助场景: 学生端-编码，家长端-被绑定的学生的编码 教师为空
    var userId: String = ""
    var classroom = ""
    var userModeName: String = ""
}
