/*
 * Forwards a thread listener and the start and destroy lifecycle to the HandlerThreadManager
 * instance obtained once at construction.
 */
package com.renvivex.eclass.client.view.board

import com.renvivex.eclass.client.board.drawboard.HandlerThreadListener
import com.renvivex.eclass.client.board.drawboard.HandlerThreadManager

class WriteBoardViewManager {

    private val handlerThreadManager = HandlerThreadManager.getInstance()

    fun setWriteBoard(threadListener: HandlerThreadListener) {
        handlerThreadManager.setHandlerThreadListener(threadListener)
    }

    fun startHandlerThread() {
        handlerThreadManager.startHandlerThread()
    }

    fun destroy() {
        handlerThreadManager.destroy()
    }
}
