/*
 * Recent courseware entry with image URL, title and link URL, all empty by default.
 */
package com.renvivex.eclass.studentzone.vo.zone

class RecentCourseWareVO(var imgUrl: String = "", var title: String = "", var url: String = "")
