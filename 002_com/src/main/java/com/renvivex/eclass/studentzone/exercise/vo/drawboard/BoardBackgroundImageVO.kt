/*
 * Serializable holder pairing an optional background file path with optional raw image bytes.
 */
package com.renvivex.eclass.studentzone.exercise.vo.drawboard

import java.io.Serializable

data class BoardBackgroundImageVO(var backgroundPath: String?,
                                  var backgroundByteArray: ByteArray?) : Serializable
