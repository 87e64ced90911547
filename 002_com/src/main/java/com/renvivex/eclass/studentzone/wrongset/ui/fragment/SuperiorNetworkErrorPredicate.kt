/*
 * Mapping function that returns true for the string network_error and false for any other string.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

import io.reactivex.functions.Function

object SuperiorNetworkErrorPredicate : Function<String, Boolean> {
    override fun apply(t: String): Boolean {
        return t == "network_error"
    }
}
