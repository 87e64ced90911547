/*
 * Immutable data class whose equality compares text, value and total together.
 */
package com.renvivex.eclass.studentzone.repository.model.collection

data class CollectionSummery(
    val text:String,
    val value:String,
    val total:Int
)
