package com.renvivex.eclass.studentzone.exercise.vo.exercise

/**
 * Mutable paper attachment entry with type, link, name and contentType, where contentType defaults
 * to 1.
 */
class PaperResourceVO {

    var type: Int = 0

    var link: String = ""

    var name: String = ""

    var contentType: Int = 1

}
