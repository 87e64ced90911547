/*
 * Declares start and stop controls for a banner animation effect.
 */
package com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect

interface BannerAnimation {
    fun startAnimation()
    fun stopAnimation()
}
