/*
 * Declares a start/stop contract for banner animations, with no shared state.
 */
package com.renvivex.eclass.libexam.bannerdynamiceffect

interface BannerAnimation {
    /**
     * 开始动画
     */
    fun start()

    /**
     * 停止动画
     */
    fun stop()
}
