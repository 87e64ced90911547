/*
 * Implementers pair these two calls to toggle their hover indicator.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.selector

/**
 * 标识一个View具有显示悬停提示的能力
 */
interface IHoverDetectAble {

    fun showHoverFlag()

    fun hideHoverFlag()
}
