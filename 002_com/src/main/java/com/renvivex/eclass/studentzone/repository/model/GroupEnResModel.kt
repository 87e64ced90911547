/*
 * Three nullable strings describing one courseware resource, all starting null.
 */
package com.renvivex.eclass.studentzone.repository.model

//学情均衡获取小组活动与课件信息
class GroupEnResModel {
    var resId: String? = null //课件的id，是uuid
    var resName: String? = null //课件名称
    var accessCode: String? = null //课件地址
}
