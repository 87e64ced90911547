package com.renvivex.eclass.libexam.common.callback

import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData

/**
 * 键盘事件回调
 */
abstract class KeyBoardEventListener {
    /**
     * 显示
     */
    abstract fun onShow()

    /**
     * 响应键盘内容
     */
    abstract fun onResponse(data: KeyBoardResponseData)

    /**
     * 键入
     */
    abstract fun onTypeInput(type: String)

    /**
     * 键盘按钮响应
     */
    abstract fun onKeyPress(key: String)

    /**
     * 隐藏键盘
     */
    abstract fun onHide()
}
