/*
 * Adapts a Kotlin lambda over nullable values into an RxJava Function, so it can be handed to Rx
 * operators.
 */
package com.renvivex.eclass.studentzone.viewmodel

import io.reactivex.annotations.NonNull
import io.reactivex.functions.Function

internal class FunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    /**
     * Passes the argument through unchanged and returns whatever the lambda returns, null
     * included.
     */
    override fun apply(@NonNull o: Any?): Any? {
        return function(o)
    }
}
