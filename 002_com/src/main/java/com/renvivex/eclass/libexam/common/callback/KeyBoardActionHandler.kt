/*
 * Singleton relaying keyboard show, hide, response, typed-input and key-press events to one
 * KeyBoardEventListener. setListener replaces the previous listener, and with none set each notify
 * call does nothing.
 */
package com.renvivex.eclass.libexam.common.callback

import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData

object KeyBoardActionHandler {
    private var listener: KeyBoardEventListener? = null
    fun setListener(listener: KeyBoardEventListener) {
        this.listener = listener
    }

    fun clearListener() {
        this.listener = null
    }

    fun notifyShow() {
        listener?.onShow()
    }

    fun notifyResponse(data: KeyBoardResponseData) {
        listener?.onResponse(data)
    }

    fun notifyTypeInput(type: String) {
        listener?.onTypeInput(type)
    }

    fun notifyKeyPress(key: String) {
        listener?.onKeyPress(key)
    }

    fun notifyHide() {
        listener?.onHide()
    }
}
