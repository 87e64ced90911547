/*
 * Describes one task resource, built from a URL and an integer type, with the other fields
 * defaulted; it is Serializable, so any field added must be serializable too.
 */
package com.renvivex.eclass.studentzone.vo.task

import java.io.Serializable

class MaterialVO(
        val resUrl: String,
        val type: Int,
        val taskId: String = "",
        val order: Int = 0,
        val resName: String? = "",
        val playDirect: Boolean = false,
        val uid: String = "",
        var isSupportQuery: Boolean = true,
        val subjectName: String = "",
        var enWareId: String = ""
) : Serializable {
    /**
     * Body fields are left out of the constructor and are set afterwards; collection support
     * starts off.
     */
    var isSupportCollection: Boolean = false
    var isFromCollection: Boolean = false
    var originType: Int = 0
    var originId: String = ""
    var teacherId: String = ""
    var subjectCode: String = ""
    var sourceType: Int = 0
    var resourceId: String = ""
}
