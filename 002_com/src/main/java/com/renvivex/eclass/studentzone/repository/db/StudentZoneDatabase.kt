package com.renvivex.eclass.studentzone.repository.db

import android.arch.persistence.room.RoomDatabase

import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao
import com.renvivex.eclass.studentzone.repository.db.dao.BlankFormulaDao
import com.renvivex.eclass.studentzone.repository.db.dao.DrawBoardDao
import com.renvivex.eclass.studentzone.repository.db.dao.QuestionDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskExerciseTimeDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskMarkDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskPerExerciseTimeDao
import com.renvivex.eclass.studentzone.repository.db.dao.UserDao

/**
 * One schema shared by every per-user file that StudentDBHelper builds. Room generates the
 * implementation of each abstract DAO getter.
 */
abstract class StudentZoneDatabase :RoomDatabase() {
    abstract fun userDao(): UserDao

    abstract fun taskDao(): TaskDao

    abstract fun questionDao(): QuestionDao

    abstract fun answerCacheDao(): AnswerCacheDao

    /**
     * 作业的总答题时间
     */
    abstract fun taskExerciseTimeDao() : TaskExerciseTimeDao
    /**
     * 作业批次的答题时间
     */
    abstract fun taskPerExerciseTimeDao() : TaskPerExerciseTimeDao

    abstract fun drawBoardDao() : DrawBoardDao

    abstract fun taskMarkDao() : TaskMarkDao

    abstract fun blankFormulaDao() : BlankFormulaDao

}
