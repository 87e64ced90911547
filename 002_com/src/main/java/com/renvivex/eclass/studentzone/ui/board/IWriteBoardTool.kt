/*
 * Contract for a board tool that callers can show or hide.
 */
package com.renvivex.eclass.studentzone.ui.board

interface IWriteBoardTool {
    fun show()
    fun hide()

}
