/*
 * apply forwards each value to the wrapped lambda unchanged; RxJava 2 operators such as map reject
 * a null result.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone

import io.reactivex.functions.Function

/**
 * rxjava2.0 的方法适配, 将kotlin的高阶函数适配成rxjava2.0可接受的类型。
 */
internal class RxFunctionAdapter(private val function: (t: Any?) -> Any?) : Function<Any, Any?> {
    override fun apply(t: Any): Any? {
        return function(t)
    }

}
