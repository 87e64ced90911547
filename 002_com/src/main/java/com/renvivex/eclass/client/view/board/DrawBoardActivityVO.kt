/*
 * Serializable list of board backgrounds plus the index of the current one, defaulting to the
 * first.
 */
package com.renvivex.eclass.client.view.board

import com.renvivex.eclass.studentzone.vo.drawboard.BoardBackgroundVO
import java.io.Serializable

class DrawBoardActivityVO(
  val boardBackgroundVOList: List<BoardBackgroundVO>,
  var currentIndex: Int = 0
) : Serializable
