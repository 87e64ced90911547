/*
 * Mutable data class holding three non-null Strings, compared field by field.
 */
package com.renvivex.eclass.studentzone.repository.model.collection

data class CollectionEnThumbModel(
    var coursewareId: String,
    var thumbnail: String,
    var showUrl: String
)
