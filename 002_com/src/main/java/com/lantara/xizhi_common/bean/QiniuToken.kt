/*
 * Pairs a token with a key; both are non-null strings.
 */
package com.lantara.xizhi_common.bean

data class QiniuToken(
    val token: String,
    val key: String
)
