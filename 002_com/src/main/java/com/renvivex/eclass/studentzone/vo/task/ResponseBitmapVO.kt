/*
 * Carries a list of image URLs, empty by default.
 */
package com.renvivex.eclass.studentzone.vo.task

class ResponseBitmapVO(
    var imgUrls: ArrayList<String> = arrayListOf())
