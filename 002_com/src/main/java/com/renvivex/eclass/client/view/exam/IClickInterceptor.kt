package com.renvivex.eclass.client.view.exam

/** The class exam's click check (e.g. while an audio answer records); the attachment buttons ask it. */
interface IClickInterceptor : com.renvivex.eclass.libexam.selector.IClickInterceptor {
    fun intercept(taskId: String): Boolean

    override fun shouldIntercept(taskId: String): Boolean = intercept(taskId)
}
