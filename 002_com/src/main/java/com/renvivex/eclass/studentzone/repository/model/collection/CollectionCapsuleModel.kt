/*
 * Mutable data class; reassigning any field changes its equality and hashCode.
 */
package com.renvivex.eclass.studentzone.repository.model.collection

data class CollectionCapsuleModel(
    var capsuleId: String,
    var thumbnailUrl: String,
    var showUrl: String
)
