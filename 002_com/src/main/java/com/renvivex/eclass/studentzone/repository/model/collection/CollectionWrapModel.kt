package com.renvivex.eclass.studentzone.repository.model.collection

/**
 * One page of the student's collections (POST /api/resource/v1/student/collection/query).
 */
class CollectionWrapModel {
    var data: List<CollectionItemModel> = emptyList()
    var numberOfElements: Int = 0
}
