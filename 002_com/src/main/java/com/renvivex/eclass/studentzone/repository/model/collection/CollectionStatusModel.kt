/*
 * Mutable data class pairing a uid with a non-null exists flag.
 */
package com.renvivex.eclass.studentzone.repository.model.collection

data class CollectionStatusModel(
    var uid: String,
    var exists: Boolean
)
