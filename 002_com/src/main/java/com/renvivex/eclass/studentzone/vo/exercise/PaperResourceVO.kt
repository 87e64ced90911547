/*
 * One paper attachment: a type code, link and name.
 */
package com.renvivex.eclass.studentzone.vo.exercise

class PaperResourceVO {
    var type: Int = 0
    var link: String = ""
    var name: String = ""
}
