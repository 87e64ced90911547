/*
 * Keeps one shared map from a path string to a BoardVO, reached through getInstance. A second put
 * with the same path replaces the earlier entry, and getBoard returns null for a path never put.
 */
package com.renvivex.eclass.client.board.drawboard

import com.renvivex.eclass.client.view.board.drawboard.BoardVO

class BoardsManager private constructor() {

    private val boards: HashMap<String, BoardVO> = HashMap()

    private object Holder {
        private var manager = BoardsManager()
        fun getManager() = manager
    }

    fun putBoard(path: String, boardVO: BoardVO) {
        boards[path] = boardVO
    }

    fun getBoard(path: String): BoardVO? {
        return boards[path]
    }

    companion object {

        fun getInstance() =
                Holder.getManager()
    }

}
