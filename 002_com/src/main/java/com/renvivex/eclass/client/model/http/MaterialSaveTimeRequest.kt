/*
 * Request data pairing a task and material with the time used and an autoSave flag.
 */
package com.renvivex.eclass.client.model.http

data class MaterialSaveTimeRequest(
    var taskId: String,
    var usedTime: Int,
    var materialOrder: Int,
    var autoSave: Boolean,
    var materialId: String
) {

    /**
     * Callers without an order get materialOrder set to 0.
     */
    constructor(taskId: String,
                usedTime: Int,
                autoSave: Boolean,
                materialId: String) : this(taskId, usedTime, 0, autoSave, materialId)
}
