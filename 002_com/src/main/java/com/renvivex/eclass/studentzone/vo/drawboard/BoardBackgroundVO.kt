/*
 * Serializable value holding a background path, its task id and a replace flag that defaults to
 * false.
 */
package com.renvivex.eclass.studentzone.vo.drawboard

import java.io.Serializable

class BoardBackgroundVO (
    var backgroundPath: String,
    var taskId: String,
    var replace: Boolean = false
) : Serializable {
    override fun toString(): String {
        return "BoardBackgroundVO(backgroundPath='$backgroundPath', taskId='$taskId', replace=$replace)"
    }
}
