package com.renvivex.eclass.studentzone.repository.model.task

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity

/**
 * A formula typed into a fill-in blank of a question, kept until the answer is submitted; formula is
 * its LaTeX text, formulaSrc what the formula keyboard shows.
 */
@Entity(tableName = "blankFormula", primaryKeys = ["id", "questionId", "formulaId"])
class BlankFormulaCache {
    @ColumnInfo(name = "id")
    var taskId: String = ""
    var questionId: String = ""
    var formulaId: String = ""
    var formula: String = ""
    var formulaSrc: String = ""
}
