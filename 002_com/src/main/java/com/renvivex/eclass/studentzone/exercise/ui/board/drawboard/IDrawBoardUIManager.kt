package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard

/**
 * 画板 UI 管理者
 **/
interface IDrawBoardUIManager {
    /**
     * Called after the current board index changes.
     */
    fun onBoardChanged()
}
