/*
 * Holds one Room database for the logged-in user, with one file per user id. openDatabase must run
 * first: it remembers the user and then builds, replaces or reuses the connection. getDatabase and
 * db hand the connection out, and rebuild it for the remembered user when it reports closed.
 * release forgets both, so getDatabase returns null until openDatabase runs again.
 */
package com.renvivex.eclass.studentzone.repository.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase

import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.base.InitContentProvider

object StudentDBHelper {

    /** The database last opened (getDatabase() reopens it when closed); db and instance are the other forms callers use. */
    var database: StudentZoneDatabase? = null
        /**
         * The JVM getter is renamed so it does not clash with the getDatabase() function below;
         * Java callers use database() instead.
         */
        @JvmName("database") get
        private set
    /**
     * Reads through getDatabase(), so reading this property may rebuild a closed connection.
     */
    val db: StudentZoneDatabase?
        get() = getDatabase()
    val instance: StudentDBHelper
        get() = this
    /**
     * Set by openDatabase and cleared by release; a null or blank value stops getDatabase from
     * reopening.
     */
    private var currentUserId: String? = null

    /**
     * 获取db，连接已关闭时按当前用户重新打开
     */
    @Synchronized
    fun getDatabase(): StudentZoneDatabase? {
        when {
            database == null -> Logger.info(
                tag = "StudentDBHelper",
                msg = "db not ready"
            )
            // When isOpen is false and a non-blank user id is remembered, the instance is rebuilt for
            // that user. Otherwise the same instance is returned unchanged.
            database?.isOpen == false -> {
                val id = currentUserId
                if (!id.isNullOrBlank()) {
                    Logger.info(
                        tag = "StudentDBHelper",
                        msg = "reopen database by userId: $id"
                    )
                    openDatabase(id)
                }
            }
        }
        return database
    }

    /**
     * 打开连接
     */
    fun openDatabase(userId: String) {
        currentUserId = userId
        when {
            database == null || database?.isOpen == false -> {
                Logger.debug(tag = "StudentDBHelper", msg = "create new db connection")
                createDatabase(userId)
            }
            // 当前是已登录用户 C，数据库关闭前是 B
            database?.isOpen == true && database?.openHelper?.databaseName.let { it != "eclass_student_$userId.db" } -> {
                Logger.debug(tag = "StudentDBHelper", msg = "close existing and create new db")
                database?.openHelper?.close()
                createDatabase(userId)
            }
            database?.isOpen == true &&
                    database?.openHelper?.databaseName.let { it == "eclass_student_$userId.db" } -> {
                Logger.info(tag = "StudentDBHelper", msg = "use existing db")
            }
        }
    }

    private fun createDatabase(userId: String) {
        // allowMainThreadQueries lets DAO calls run on the UI thread.
        // fallbackToDestructiveMigration drops and recreates the tables when the version rises
        // with no migration, which loses this user's cached rows.
        database = Room.databaseBuilder(
            InitContentProvider.getAppContext(),
            StudentZoneDatabase::class.java, "eclass_student_$userId.db"
        ).addCallback(object : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                Logger.debug(
                    tag = "StudentDBHelper",
                    msg = "Room database onCreate in thread ${Thread.currentThread().name}"
                )
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                Logger.debug(
                    tag = "StudentDBHelper",
                    msg = "Room database onOpen in thread ${Thread.currentThread().name}"
                )
            }
        }).allowMainThreadQueries().fallbackToDestructiveMigration().build()
    }

    /**
     * Forgets the user and the reference; afterwards getDatabase logs db not ready and returns
     * null until openDatabase is called.
     */
    fun release() {
        currentUserId = null
        database = null
    }
}
