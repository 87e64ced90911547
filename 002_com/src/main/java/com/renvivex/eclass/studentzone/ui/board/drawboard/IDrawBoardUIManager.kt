/*
 * A callback that DrawBoardsManager invokes after changing the page, so the UI can redraw.
 */
package com.renvivex.eclass.studentzone.ui.board.drawboard

interface IDrawBoardUIManager {
    fun updateUI()
}
