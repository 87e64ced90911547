/*
 * Keeps one shared instance that maps path strings to BoardVO objects. Saving under an existing
 * path replaces the earlier entry, and getBoard returns null for a path never saved.
 */
package com.renvivex.eclass.studentzone.ui.board.drawboard

import com.renvivex.eclass.studentzone.vo.drawboard.BoardVO

class BoardsManager private constructor() {
    private val boardVOMap = HashMap<String, BoardVO>()

    companion object {
        val instance: BoardsManager
            get() = Holder.boardsManager
    }

    private object Holder {
        internal var boardsManager: BoardsManager = BoardsManager()
    }

    fun saveBoardVo(path: String, boardVO: BoardVO) {
        boardVOMap.put(path, boardVO)
    }

    fun getBoard(path: String): BoardVO? {
        return boardVOMap.get(path)
    }
}
