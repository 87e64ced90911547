/*
 * Each call of this callback runs the success action given at construction.
 */
package com.renvivex.eclass.studentzone.viewmodel

internal class DeleteQuestionCallback(private val onSuccess: () -> Unit) : () -> Unit {

    override fun invoke() {
        onSuccess()
    }
}
