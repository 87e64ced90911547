package com.renvivex.eclass.studentzone.ui.widget.exercise

interface IClickInterceptor {
    /**
     * The default empty taskId lets callers check without a specific task.
     */
    fun checkInterceptor(taskId: String = ""): Boolean
}
