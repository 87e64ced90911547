/*
 * Declares the Room schema that each per-user database file holds: ten entity tables, six type
 * converters and nine DAO accessors. The converters let columns store lists or nested objects as
 * JSON text. Room generates the concrete subclass and the DAO implementations. StudentDBHelper
 * builds the instances, so each DAO returned here works against the current user's file.
 */
package com.renvivex.eclass.studentzone.repository.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import com.renvivex.eclass.studentzone.repository.db.converter.AnswerCacheConverter
import com.renvivex.eclass.studentzone.repository.db.converter.SuperiorQuestionsDetailConverter
import com.renvivex.eclass.studentzone.repository.db.converter.TaskClassInfoConverter
import com.renvivex.eclass.studentzone.repository.db.converter.TimePerQuestionConverter
import com.renvivex.eclass.studentzone.repository.db.converter.WrongQuestionsDetailConverter
import com.renvivex.eclass.studentzone.repository.db.converter.WrongQuestionsKnowledgeConverter

import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao
import com.renvivex.eclass.studentzone.repository.db.dao.BlankFormulaDao
import com.renvivex.eclass.studentzone.repository.db.dao.DrawBoardDao
import com.renvivex.eclass.studentzone.repository.db.dao.QuestionDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskExerciseTimeDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskMarkDao
import com.renvivex.eclass.studentzone.repository.db.dao.TaskPerExerciseTimeDao
import com.renvivex.eclass.studentzone.repository.db.dao.UserDao
import com.renvivex.eclass.studentzone.repository.model.AnswerCache
import com.renvivex.eclass.studentzone.repository.model.DrawBoardCache
import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.repository.model.TaskExerciseTimeCache
import com.renvivex.eclass.studentzone.repository.model.TaskInfo
import com.renvivex.eclass.studentzone.repository.model.TaskMarkCache
import com.renvivex.eclass.studentzone.repository.model.TaskPerExerciseTimeCache
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache

/**
 * The tables are the nested Content classes of WrongQuestions and SuperiorQuestions, not their
 * outer classes. If version rises without a migration, the builder's destructive fallback wipes
 * the existing tables on the next open. With exportSchema false, no schema file is written for
 * checking migrations.
 */
@Database(entities = [TaskInfo::class, AnswerCache::class, UserDataInfo::class, WrongQuestions.Content::class,
    SuperiorQuestions.Content::class, TaskExerciseTimeCache::class, TaskPerExerciseTimeCache::class,
    DrawBoardCache::class, TaskMarkCache::class, BlankFormulaCache::class], version = 19, exportSchema = false)
@TypeConverters(AnswerCacheConverter::class, SuperiorQuestionsDetailConverter::class, TaskClassInfoConverter::class,
    TimePerQuestionConverter::class, WrongQuestionsDetailConverter::class, WrongQuestionsKnowledgeConverter::class)
abstract class StudentZoneDatabase :RoomDatabase() {
    /**
     * Room implements each accessor; DAOs taken from the same database share its connection.
     */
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
