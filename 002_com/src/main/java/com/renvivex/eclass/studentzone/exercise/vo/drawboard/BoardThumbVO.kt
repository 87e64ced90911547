/*
 * Serializable thumbnail record holding a board's background path and task id, with replace false
 * and sourceType 1 by default.
 */
package com.renvivex.eclass.studentzone.exercise.vo.drawboard

import java.io.Serializable

data class BoardThumbVO(var backgroundPath: String,
                        var taskId: String,
                        var replace: Boolean = false,
                        var sourceType: Int = 1) : Serializable
