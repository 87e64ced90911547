/*
 * Wraps a no-argument callback as a function value that simply runs it.
 */
package com.renvivex.eclass.studentzone.viewmodel

private class QuestionsUpdateStatusAction(private val onSuccess: () -> Unit) : () -> Unit {
    override fun invoke() {
        onSuccess.invoke()
    }
}
