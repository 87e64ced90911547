/*
 * Serializable thumbnail entry for a board; replace defaults to false and sourceType defaults to
 * 1.
 */
package com.renvivex.eclass.studentzone.vo.drawboard

import java.io.Serializable

data class BoardThumbVO(
    var backgroundPath: String,
    var taskId: String,
    var replace: Boolean = false,
    var sourceType: Int = 1
): Serializable
