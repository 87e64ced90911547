/*
 * Provides a top-level loadImage function that accepts a Context parameter.
 */
package com.lantara.xizhi_common.utils

import android.content.Context

fun loadImage(with:Context){
}
