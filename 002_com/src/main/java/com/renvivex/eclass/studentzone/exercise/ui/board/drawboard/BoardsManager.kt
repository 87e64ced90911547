/*
 * Keeps one process-wide map from path strings to BoardVO objects. The nested Holder object
 * creates it on first access. putBoardVO replaces any entry already stored under the same path.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.drawboard

import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO

/**
 * 画板集合
 **/
class BoardsManager private constructor() {
    private object Holder {
        var manager: BoardsManager = BoardsManager()
            private set
    }

    companion object {
        fun getInstance(): BoardsManager {
            return Holder.manager
        }
    }

    private val boardVOs: HashMap<String, BoardVO> = HashMap<String, BoardVO>()

    fun putBoardVO(path: String, boardVO: BoardVO) {
        boardVOs.put(path, boardVO)
    }
}
