/*
 * Same exact, case-sensitive check as NetworkErrorMatcher against the "network_error" string.
 */
package com.renvivex.eclass.studentzone.ui.fragment

import io.reactivex.functions.Function

internal object NetworkErrorMatcherSecond : Function<String, Boolean> {
    override fun apply(it: String): Boolean {
        return it == "network_error"
    }
}
