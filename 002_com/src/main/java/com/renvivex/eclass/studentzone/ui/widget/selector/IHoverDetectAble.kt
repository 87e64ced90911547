/*
 * Callbacks that let a view react when hovering starts and ends.
 */
package com.renvivex.eclass.studentzone.ui.widget.selector

interface IHoverDetectAble {

    fun onHoverOn()

    fun onHoverOff()
}
