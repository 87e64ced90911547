/*
 * Wraps a success action in a callable object; calling invoke runs that action.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

class UpdateQuestionStatusCallback(private val onSuccess: () -> Unit) : () -> Unit {
    override fun invoke() {
        onSuccess()
    }
}
