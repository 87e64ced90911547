/*
 * Records how long one material of a task was used and whether the save was automatic.
 */
package com.renvivex.eclass.studentzone.repository.model

data class MaterialSaveTime(
    var taskId: String,
    var usedTime: Int,
    var materialOrder: Int,
    var autoSave: Boolean,
    var materialId: String
) {
    /**
     * The secondary constructor sets usedTime to 0.
     */
    constructor(taskId: String, materialOrder: Int, autoSave:Boolean, materialId: String) : this(taskId, 0, materialOrder, autoSave,materialId)
}
