/*
 * Room queries over the blankFormula table, whose id column holds the task id. Formulas are read
 * per task or per task and question, saved with replace-on-conflict, and removed one task and
 * question pair at a time.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache

@Dao
abstract class BlankFormulaDao {

    /**
     * Returns null when no formula is stored for that pair.
     */
    @Query("select * from blankFormula where id=:taskId and questionId=:questionId")
    abstract fun queryBlankFormulaByTaskAndQuestion(taskId: String, questionId: String): BlankFormulaCache?

    @Query("select * from blankFormula where id=:taskId")
    abstract fun queryBlankFormulasByTask(taskId: String): MutableList<BlankFormulaCache>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertBlankFormula(formula: BlankFormulaCache?)

    @Query("delete from blankFormula where id=:taskId and questionId=:questionId")
    abstract fun deleteBlankFormulaByTaskAndQuestion(taskId: String?, questionId: String?)

}
