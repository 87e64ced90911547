/*
 * Parses a JSON string into the given class with a new Gson instance.
 */
package com.lorvora.xizhi_media

import com.google.gson.Gson

fun <T> fromJson(json: String, clazz: Class<T>): T {
    return Gson().fromJson(json, clazz)
}
