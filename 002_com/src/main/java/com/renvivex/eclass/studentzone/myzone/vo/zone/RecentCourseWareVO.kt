/*
 * Plain class of image URL, title and URL strings, each empty by default.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class RecentCourseWareVO(
    var imgUrl: String = "",

    var title: String = "",

    var url: String = ""
)
