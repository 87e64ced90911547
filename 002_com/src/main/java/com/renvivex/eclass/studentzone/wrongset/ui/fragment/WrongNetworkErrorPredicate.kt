/*
 * Mapping function that gives true only when the string is network_error and false for every other
 * value.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import io.reactivex.functions.Function

object WrongNetworkErrorPredicate : Function<String, Boolean> {
    override fun apply(t: String): Boolean {
        return t == "network_error"
    }
}
