/*
 * Room access for cached wrong questions and superior questions, where each save replaces old
 * rows. Wrong questions are swapped one grasp status at a time, and superior questions as a whole
 * table.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions

@Dao
abstract class QuestionDao {

    open fun saveWrongQuestions(questions: MutableList<WrongQuestions.Content>) {
        // An empty list returns before the delete, so the rows already stored stay as they are.
        if (questions.isEmpty()) return
        // Only the first item's graspStatus is cleared, so the list is expected to hold a single
        // status. Items with any other status are inserted without their old rows being removed.
        deleteWrongQuestionsByGraspStatus(questions[0].graspStatus)
        insertWrongQuestions(questions)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertWrongQuestions(questions: MutableList<WrongQuestions.Content>)

    @Query("delete from wrongQuestions where graspStatus = :graspStatus")
    abstract fun deleteWrongQuestionsByGraspStatus(graspStatus: Int)

    @Query("select * from wrongQuestions where graspStatus = :graspStatus")
    abstract fun queryWrongQuestionsByGraspStatus(graspStatus: Int): MutableList<WrongQuestions.Content>?

    open fun saveSuperiorQuestions(questions: MutableList<SuperiorQuestions.Content>) {
        // As with wrong questions, an empty list leaves the stored rows untouched.
        if (questions.isEmpty()) return
        // Clears the whole superiorQuestions table before inserting, so the stored set ends up
        // equal to the given list.
        deleteSuperiorQuestions()
        insertSuperiorQuestions(questions)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertSuperiorQuestions(questions: List<SuperiorQuestions.Content>)

    @Query("delete from superiorQuestions")
    abstract fun deleteSuperiorQuestions()

    @Query("select * from superiorQuestions")
    abstract fun querySuperiorQuestions(): MutableList<SuperiorQuestions.Content>

}
