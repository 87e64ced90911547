package com.renvivex.eclass.libexam.selector

interface IClickInterceptor {
    /**
     * The default empty taskId lets callers check without a specific task.
     */
    fun shouldIntercept(taskId: String = ""): Boolean
}
