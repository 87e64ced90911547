package com.renvivex.eclass.libexam.selector

/** Asked before a click on an answer control is handled: true blocks the click. */
interface IClickInterceptor {
    fun shouldIntercept(taskId: String = ""): Boolean
}
