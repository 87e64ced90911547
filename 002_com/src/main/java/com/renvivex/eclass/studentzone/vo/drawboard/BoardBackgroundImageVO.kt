/*
 * Serializable holder for a board background given as a path, as bytes, or as neither.
 */
package com.renvivex.eclass.studentzone.vo.drawboard

import java.io.Serializable

data class BoardBackgroundImageVO(
    var backgroundPath: String?,
    var backgroundByteArray: ByteArray?
): Serializable
