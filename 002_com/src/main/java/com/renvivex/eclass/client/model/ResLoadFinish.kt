/*
 * Data holder for one string, custom_tags, which defaults to "Android".
 */
package com.renvivex.eclass.client.model

data class ResLoadFinish(
    var custom_tags: String = "Android"
)
