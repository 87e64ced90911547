/*
 * Contract for a tab label that grows with blow and shrinks with shrink.
 */
package com.renvivex.eclass.studentzone.ui.widget.bannerdynamiceffect

interface BannerAnimation {
    // 标签变大动画
    fun blow()

    //标签变小动画
    fun shrink()
}
