/*
 * Serializable draw-board launch data: thumbnails, task and question ids, current index, and
 * exitNum, which updateMaxPage subtracts from the page cap.
 */
package com.renvivex.eclass.studentzone.exercise.vo.drawboard

import java.io.Serializable

class DrawBoardActivityVO(val boardThumbVOList: List<BoardThumbVO>,
                          val taskId: String,
                          val questionId: String,
                          var currentIndex: Int = 0,
                          var exitNum: Int = 0) : Serializable
