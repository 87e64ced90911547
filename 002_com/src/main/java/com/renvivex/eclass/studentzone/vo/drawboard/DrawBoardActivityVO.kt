/*
 * Serializable drawing-board state; currentIndex and exitNum start at zero. It is not a data
 * class, so equality is by reference.
 */
package com.renvivex.eclass.studentzone.vo.drawboard

import java.io.Serializable

class DrawBoardActivityVO(
    val boardThumbVOList: List<BoardThumbVO>,
    val taskId: String,
    val questionId: String,
    var currentIndex: Int = 0,
    var exitNum: Int = 0
): Serializable
