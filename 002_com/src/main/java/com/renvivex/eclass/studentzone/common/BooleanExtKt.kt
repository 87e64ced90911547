/*
 * Returns t when the receiver is true and f otherwise, as a typed inline choice.
 */
@file:JvmName("BooleanExtKt")

package com.renvivex.eclass.studentzone.common

fun <T> Boolean.select(t: T, f: T) = if (this) t else f
