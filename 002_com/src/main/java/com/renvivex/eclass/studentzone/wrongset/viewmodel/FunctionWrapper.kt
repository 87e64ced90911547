/*
 * Lets a Kotlin lambda act as an RxJava Function; apply only calls the lambda.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import io.reactivex.functions.Function

class FunctionWrapper(private val function: (Any) -> Any) : Function<Any, Any> {
    override fun apply(t: Any): Any {
        return function(t)
    }
}
