/*
 * RxJava mapping function that yields true only when the string exactly equals network_error.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import io.reactivex.functions.Function

object GraspNetworkErrorPredicate : Function<String, Boolean> {
    override fun apply(t: String): Boolean {
        return t == "network_error"
    }
}
