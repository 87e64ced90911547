/*
 * Provides the concrete SQLite schema and data-access objects for the student zone database on top
 * of the Room persistence library. createOpenHelper wraps a RoomOpenHelper delegate that creates,
 * drops, opens and validates ten tables, then hands it to the configured SQLite helper factory.
 * createInvalidationTracker lists the same ten tables so change observers cover them. Nine
 * accessor methods each lazily build one DAO bound to this instance and cache it in a volatile
 * field, using double-checked locking on the database object. The table definitions in
 * createAllTables and the expected shapes in validateMigration must stay in step, or opening after
 * a migration throws.
 */
package com.renvivex.eclass.studentzone.repository.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao;
import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.BlankFormulaDao;
import com.renvivex.eclass.studentzone.repository.db.dao.BlankFormulaDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.DrawBoardDao;
import com.renvivex.eclass.studentzone.repository.db.dao.DrawBoardDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.QuestionDao;
import com.renvivex.eclass.studentzone.repository.db.dao.QuestionDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskDao;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskExerciseTimeDao;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskExerciseTimeDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskMarkDao;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskMarkDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskPerExerciseTimeDao;
import com.renvivex.eclass.studentzone.repository.db.dao.TaskPerExerciseTimeDao_Impl;
import com.renvivex.eclass.studentzone.repository.db.dao.UserDao;
import com.renvivex.eclass.studentzone.repository.db.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Room subclass that fills in the abstract hooks of StudentZoneDatabase: how tables are built,
 * which tables are tracked, and how each DAO is obtained.
 */
public class StudentZoneDatabase_Impl extends StudentZoneDatabase {
  /**
   * Each DAO field is volatile so that the unlocked first read in an accessor sees either null or
   * a fully constructed instance, never a half-built one.
   */
  private volatile UserDao _userDao;

  private volatile TaskDao _taskDao;

  private volatile QuestionDao _questionDao;

  private volatile AnswerCacheDao _answerCacheDao;

  private volatile TaskExerciseTimeDao _taskExerciseTimeDao;

  private volatile TaskPerExerciseTimeDao _taskPerExerciseTimeDao;

  private volatile DrawBoardDao _drawBoardDao;

  private volatile TaskMarkDao _taskMarkDao;

  private volatile BlankFormulaDao _blankFormulaDao;

  /**
   * Builds the SQLite open helper. The RoomOpenHelper callback decides on first open, upgrade or
   * plain open which delegate methods below run, comparing the stored identity hash with the
   * expected one.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 19. The two strings after the delegate are the current
    // identity hash and a legacy hash. RoomOpenHelper accepts a database whose room_master_table
    // holds either one, and refuses any other.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(19) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Task is keyed by taskId alone, so storing a task with the same id again replaces or
        // conflicts with the existing row depending on the DAO. Counters and flags are INTEGER NOT
        // NULL, while text fields other than taskId and parentId, plus completeRate, may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Task` (`chapterId` TEXT, `classInfo` TEXT, `completeNum` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `isCustomize` INTEGER NOT NULL, `enNum` INTEGER NOT NULL, `fileNum` INTEGER NOT NULL, `finishExercises` INTEGER NOT NULL, `finishExercisesNum` INTEGER NOT NULL, `learningNum` INTEGER NOT NULL, `materialCompleteNum` INTEGER NOT NULL, `materialNum` INTEGER NOT NULL, `isPendingCorrect` INTEGER NOT NULL, `photoNum` INTEGER NOT NULL, `publisher` TEXT, `questionNum` INTEGER NOT NULL, `readNum` INTEGER NOT NULL, `studentNum` INTEGER NOT NULL, `subjectCode` TEXT, `subjectName` TEXT, `taskId` TEXT NOT NULL, `taskName` TEXT, `taskType` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `videoNum` INTEGER NOT NULL, `voiceNum` INTEGER NOT NULL, `parentId` TEXT NOT NULL, `taskDifficulty` INTEGER NOT NULL, `paper` INTEGER NOT NULL, `closeTaskTime` INTEGER NOT NULL, `hasAiQuestion` INTEGER NOT NULL, `unsolvedProblemNum` INTEGER NOT NULL, `timeout` INTEGER NOT NULL, `timelimited` INTEGER NOT NULL, `exercisesStatus` INTEGER NOT NULL, `praiseRecord` INTEGER NOT NULL, `studentPraise` INTEGER NOT NULL, `assistantTask` INTEGER NOT NULL, `completeRate` REAL, PRIMARY KEY(`taskId`))");
        // Three-column key: one cached answer row per question inside a given task and client
        // task. The same questionId may recur under another taskId or clientTaskId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AnswerCache` (`questionId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `clientTaskId` TEXT NOT NULL, `fileType` INTEGER NOT NULL, `answers` TEXT NOT NULL, PRIMARY KEY(`questionId`, `taskId`, `clientTaskId`))");
        // One row per userId. stageCode and lastActiveTime are NOT NULL, so an insert missing them
        // fails at the database level.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`account` TEXT, `auth` INTEGER NOT NULL, `city` TEXT, `className` TEXT, `classroom` TEXT, `id` TEXT, `name` TEXT, `photoUrl` TEXT, `province` TEXT, `school` TEXT, `schoolId` TEXT, `schoolName` TEXT, `stage` TEXT, `token` TEXT, `userId` TEXT NOT NULL, `userType` TEXT, `stageCode` TEXT NOT NULL, `lastActiveTime` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // Rows get a surrogate autoincrement key instead of a natural one, so several rows may
        // share the same taskId and wrongQuestionId without conflicting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WrongQuestions` (`dbPrimaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT NOT NULL, `questionOrder` INTEGER NOT NULL, `flagType` INTEGER NOT NULL, `errorNote` TEXT NOT NULL, `graspStatus` INTEGER NOT NULL, `wrongQuestionId` TEXT NOT NULL, `firstAnswer` TEXT NOT NULL, `redoAnswer` TEXT NOT NULL, `redo` INTEGER NOT NULL, `exhibitAnswer` INTEGER NOT NULL, `questionKnowledge` TEXT NOT NULL, `questionDetail` TEXT NOT NULL)");
        // Same surrogate-key layout as WrongQuestions but with flagName and without the answer and
        // knowledge columns. Duplicates by taskId are therefore allowed here too.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SuperiorQuestions` (`dbPrimaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `taskId` TEXT NOT NULL, `questionOrder` INTEGER NOT NULL, `flagType` INTEGER NOT NULL, `flagName` TEXT NOT NULL, `graspStatus` INTEGER NOT NULL, `wrongQuestionId` TEXT NOT NULL, `questionDetail` TEXT NOT NULL, `exhibitAnswer` INTEGER NOT NULL)");
        // At most one row per task, holding a single integer time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskExerciseTime` (`taskId` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`taskId`))");
        // Also one row per task, but time is stored as TEXT rather than INTEGER. Readers must
        // parse it, and validateMigration expects TEXT for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskPerExerciseTimeCache` (`taskId` TEXT NOT NULL, `time` TEXT NOT NULL, PRIMARY KEY(`taskId`))");
        // Keyed by task, question and mappingPath, so one question can hold several board entries
        // that differ only by path.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DrawBoardCache` (`taskId` TEXT NOT NULL, `questionId` TEXT NOT NULL, `mappingPath` TEXT NOT NULL, `boardVO` TEXT NOT NULL, PRIMARY KEY(`taskId`, `questionId`, `mappingPath`))");
        // One integer mark per task and question pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TaskMark` (`taskId` TEXT NOT NULL, `questionId` TEXT NOT NULL, `mark` INTEGER NOT NULL, PRIMARY KEY(`taskId`, `questionId`))");
        // Keyed down to formulaId, so a question may hold many formulas, each with its own formula
        // and formulaSrc text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlankFormulaCache` (`taskId` TEXT NOT NULL, `questionId` TEXT NOT NULL, `formulaId` TEXT NOT NULL, `formula` TEXT NOT NULL, `formulaSrc` TEXT NOT NULL, PRIMARY KEY(`taskId`, `questionId`, `formulaId`))");
        // Bookkeeping table read by RoomOpenHelper. It holds the identity hash that later opens
        // compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the single hash row, so rerunning creation after a reset
        // leaves exactly one current hash. The string must equal the first hash passed to
        // RoomOpenHelper above.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bca062e41b359bab8755a735d979421c\")");
      }

      // Used when the helper resets the schema instead of migrating, for example on a destructive
      // fallback. It removes all ten data tables but leaves room_master_table, whose row
      // createAllTables then overwrites.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Task`");
        _db.execSQL("DROP TABLE IF EXISTS `AnswerCache`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `WrongQuestions`");
        _db.execSQL("DROP TABLE IF EXISTS `SuperiorQuestions`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskExerciseTime`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskPerExerciseTimeCache`");
        _db.execSQL("DROP TABLE IF EXISTS `DrawBoardCache`");
        _db.execSQL("DROP TABLE IF EXISTS `TaskMark`");
        _db.execSQL("DROP TABLE IF EXISTS `BlankFormulaCache`");
      }

      // Runs after createAllTables on a brand-new database. It passes the connection to every
      // callback registered on the database, in registration order; with none registered it does
      // nothing.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every successful open, after any creation or migration has been checked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on the database object before anything else, so code that
        // runs from here on works against this connection.
        mDatabase = _db;
        // Sets up change tracking on this connection before the registered callbacks run, so the
        // tracker is ready by the time they see the database.
        StudentZoneDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called after migrations run. For each table it builds the expected shape, reads the actual
      // shape from SQLite with TableInfo.read, and throws IllegalStateException on the first table
      // that differs. Tables are checked in the order listed, so the error names only the first
      // mismatch.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The Column arguments are name, declared type, whether NOT NULL, and the column's
        // position in the primary key, with 0 meaning not part of it. The map is sized for the 39
        // Task columns.
        final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(39);
        _columnsTask.put("chapterId", new TableInfo.Column("chapterId", "TEXT", false, 0));
        _columnsTask.put("classInfo", new TableInfo.Column("classInfo", "TEXT", false, 0));
        _columnsTask.put("completeNum", new TableInfo.Column("completeNum", "INTEGER", true, 0));
        _columnsTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsTask.put("isCustomize", new TableInfo.Column("isCustomize", "INTEGER", true, 0));
        _columnsTask.put("enNum", new TableInfo.Column("enNum", "INTEGER", true, 0));
        _columnsTask.put("fileNum", new TableInfo.Column("fileNum", "INTEGER", true, 0));
        _columnsTask.put("finishExercises", new TableInfo.Column("finishExercises", "INTEGER", true, 0));
        _columnsTask.put("finishExercisesNum", new TableInfo.Column("finishExercisesNum", "INTEGER", true, 0));
        _columnsTask.put("learningNum", new TableInfo.Column("learningNum", "INTEGER", true, 0));
        _columnsTask.put("materialCompleteNum", new TableInfo.Column("materialCompleteNum", "INTEGER", true, 0));
        _columnsTask.put("materialNum", new TableInfo.Column("materialNum", "INTEGER", true, 0));
        _columnsTask.put("isPendingCorrect", new TableInfo.Column("isPendingCorrect", "INTEGER", true, 0));
        _columnsTask.put("photoNum", new TableInfo.Column("photoNum", "INTEGER", true, 0));
        _columnsTask.put("publisher", new TableInfo.Column("publisher", "TEXT", false, 0));
        _columnsTask.put("questionNum", new TableInfo.Column("questionNum", "INTEGER", true, 0));
        _columnsTask.put("readNum", new TableInfo.Column("readNum", "INTEGER", true, 0));
        _columnsTask.put("studentNum", new TableInfo.Column("studentNum", "INTEGER", true, 0));
        _columnsTask.put("subjectCode", new TableInfo.Column("subjectCode", "TEXT", false, 0));
        _columnsTask.put("subjectName", new TableInfo.Column("subjectName", "TEXT", false, 0));
        // Position 1 marks taskId as the sole key column, matching PRIMARY KEY(`taskId`) in
        // createAllTables.
        _columnsTask.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1));
        _columnsTask.put("taskName", new TableInfo.Column("taskName", "TEXT", false, 0));
        _columnsTask.put("taskType", new TableInfo.Column("taskType", "INTEGER", true, 0));
        _columnsTask.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0));
        _columnsTask.put("videoNum", new TableInfo.Column("videoNum", "INTEGER", true, 0));
        _columnsTask.put("voiceNum", new TableInfo.Column("voiceNum", "INTEGER", true, 0));
        _columnsTask.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0));
        _columnsTask.put("taskDifficulty", new TableInfo.Column("taskDifficulty", "INTEGER", true, 0));
        _columnsTask.put("paper", new TableInfo.Column("paper", "INTEGER", true, 0));
        _columnsTask.put("closeTaskTime", new TableInfo.Column("closeTaskTime", "INTEGER", true, 0));
        _columnsTask.put("hasAiQuestion", new TableInfo.Column("hasAiQuestion", "INTEGER", true, 0));
        _columnsTask.put("unsolvedProblemNum", new TableInfo.Column("unsolvedProblemNum", "INTEGER", true, 0));
        _columnsTask.put("timeout", new TableInfo.Column("timeout", "INTEGER", true, 0));
        _columnsTask.put("timelimited", new TableInfo.Column("timelimited", "INTEGER", true, 0));
        _columnsTask.put("exercisesStatus", new TableInfo.Column("exercisesStatus", "INTEGER", true, 0));
        _columnsTask.put("praiseRecord", new TableInfo.Column("praiseRecord", "INTEGER", true, 0));
        _columnsTask.put("studentPraise", new TableInfo.Column("studentPraise", "INTEGER", true, 0));
        _columnsTask.put("assistantTask", new TableInfo.Column("assistantTask", "INTEGER", true, 0));
        // completeRate is the only REAL column and is nullable, matching its plain REAL
        // declaration in the CREATE statement.
        _columnsTask.put("completeRate", new TableInfo.Column("completeRate", "REAL", false, 0));
        // Task declares no foreign keys or indices. If the CREATE statement gains one, these sets
        // must gain it too, or the comparison below fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTask = new TableInfo("Task", _columnsTask, _foreignKeysTask, _indicesTask);
        final TableInfo _existingTask = TableInfo.read(_db, "Task");
        // Equality covers the table name, columns, foreign keys and indices. A migration that left
        // out a column, or changed a column's nullability, causes this throw.
        if (! _infoTask.equals(_existingTask)) {
          throw new IllegalStateException("Migration didn't properly handle Task(com.renvivex.eclass.studentzone.repository.model.TaskInfo).\n"
                  + " Expected:\n" + _infoTask + "\n"
                  + " Found:\n" + _existingTask);
        }
        // Positions follow the PRIMARY KEY clause order: questionId is 1, taskId 2, clientTaskId
        // 3. If the key order in the CREATE statement is swapped without renumbering here,
        // validation fails.
        final HashMap<String, TableInfo.Column> _columnsAnswerCache = new HashMap<String, TableInfo.Column>(5);
        _columnsAnswerCache.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 1));
        _columnsAnswerCache.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 2));
        _columnsAnswerCache.put("clientTaskId", new TableInfo.Column("clientTaskId", "TEXT", true, 3));
        _columnsAnswerCache.put("fileType", new TableInfo.Column("fileType", "INTEGER", true, 0));
        _columnsAnswerCache.put("answers", new TableInfo.Column("answers", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswerCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswerCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswerCache = new TableInfo("AnswerCache", _columnsAnswerCache, _foreignKeysAnswerCache, _indicesAnswerCache);
        final TableInfo _existingAnswerCache = TableInfo.read(_db, "AnswerCache");
        if (! _infoAnswerCache.equals(_existingAnswerCache)) {
          throw new IllegalStateException("Migration didn't properly handle AnswerCache(com.renvivex.eclass.studentzone.repository.model.AnswerCache).\n"
                  + " Expected:\n" + _infoAnswerCache + "\n"
                  + " Found:\n" + _existingAnswerCache);
        }
        // Eighteen User columns. Only auth, userId, stageCode and lastActiveTime are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(18);
        _columnsUser.put("account", new TableInfo.Column("account", "TEXT", false, 0));
        _columnsUser.put("auth", new TableInfo.Column("auth", "INTEGER", true, 0));
        _columnsUser.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsUser.put("className", new TableInfo.Column("className", "TEXT", false, 0));
        _columnsUser.put("classroom", new TableInfo.Column("classroom", "TEXT", false, 0));
        _columnsUser.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUser.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0));
        _columnsUser.put("province", new TableInfo.Column("province", "TEXT", false, 0));
        _columnsUser.put("school", new TableInfo.Column("school", "TEXT", false, 0));
        _columnsUser.put("schoolId", new TableInfo.Column("schoolId", "TEXT", false, 0));
        _columnsUser.put("schoolName", new TableInfo.Column("schoolName", "TEXT", false, 0));
        _columnsUser.put("stage", new TableInfo.Column("stage", "TEXT", false, 0));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", false, 0));
        // userId is the single key column, position 1.
        _columnsUser.put("userId", new TableInfo.Column("userId", "TEXT", true, 1));
        _columnsUser.put("userType", new TableInfo.Column("userType", "TEXT", false, 0));
        _columnsUser.put("stageCode", new TableInfo.Column("stageCode", "TEXT", true, 0));
        _columnsUser.put("lastActiveTime", new TableInfo.Column("lastActiveTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.renvivex.eclass.studentzone.repository.model.UserDataInfo).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Thirteen WrongQuestions columns. All are NOT NULL, and only the surrogate dbPrimaryKey
        // is in the key.
        final HashMap<String, TableInfo.Column> _columnsWrongQuestions = new HashMap<String, TableInfo.Column>(13);
        _columnsWrongQuestions.put("dbPrimaryKey", new TableInfo.Column("dbPrimaryKey", "INTEGER", true, 1));
        _columnsWrongQuestions.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0));
        _columnsWrongQuestions.put("questionOrder", new TableInfo.Column("questionOrder", "INTEGER", true, 0));
        _columnsWrongQuestions.put("flagType", new TableInfo.Column("flagType", "INTEGER", true, 0));
        _columnsWrongQuestions.put("errorNote", new TableInfo.Column("errorNote", "TEXT", true, 0));
        _columnsWrongQuestions.put("graspStatus", new TableInfo.Column("graspStatus", "INTEGER", true, 0));
        _columnsWrongQuestions.put("wrongQuestionId", new TableInfo.Column("wrongQuestionId", "TEXT", true, 0));
        _columnsWrongQuestions.put("firstAnswer", new TableInfo.Column("firstAnswer", "TEXT", true, 0));
        _columnsWrongQuestions.put("redoAnswer", new TableInfo.Column("redoAnswer", "TEXT", true, 0));
        _columnsWrongQuestions.put("redo", new TableInfo.Column("redo", "INTEGER", true, 0));
        _columnsWrongQuestions.put("exhibitAnswer", new TableInfo.Column("exhibitAnswer", "INTEGER", true, 0));
        _columnsWrongQuestions.put("questionKnowledge", new TableInfo.Column("questionKnowledge", "TEXT", true, 0));
        _columnsWrongQuestions.put("questionDetail", new TableInfo.Column("questionDetail", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWrongQuestions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWrongQuestions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWrongQuestions = new TableInfo("WrongQuestions", _columnsWrongQuestions, _foreignKeysWrongQuestions, _indicesWrongQuestions);
        final TableInfo _existingWrongQuestions = TableInfo.read(_db, "WrongQuestions");
        if (! _infoWrongQuestions.equals(_existingWrongQuestions)) {
          throw new IllegalStateException("Migration didn't properly handle WrongQuestions(com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content).\n"
                  + " Expected:\n" + _infoWrongQuestions + "\n"
                  + " Found:\n" + _existingWrongQuestions);
        }
        // Nine SuperiorQuestions columns with the same surrogate key layout as WrongQuestions.
        final HashMap<String, TableInfo.Column> _columnsSuperiorQuestions = new HashMap<String, TableInfo.Column>(9);
        _columnsSuperiorQuestions.put("dbPrimaryKey", new TableInfo.Column("dbPrimaryKey", "INTEGER", true, 1));
        _columnsSuperiorQuestions.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0));
        _columnsSuperiorQuestions.put("questionOrder", new TableInfo.Column("questionOrder", "INTEGER", true, 0));
        _columnsSuperiorQuestions.put("flagType", new TableInfo.Column("flagType", "INTEGER", true, 0));
        _columnsSuperiorQuestions.put("flagName", new TableInfo.Column("flagName", "TEXT", true, 0));
        _columnsSuperiorQuestions.put("graspStatus", new TableInfo.Column("graspStatus", "INTEGER", true, 0));
        _columnsSuperiorQuestions.put("wrongQuestionId", new TableInfo.Column("wrongQuestionId", "TEXT", true, 0));
        _columnsSuperiorQuestions.put("questionDetail", new TableInfo.Column("questionDetail", "TEXT", true, 0));
        _columnsSuperiorQuestions.put("exhibitAnswer", new TableInfo.Column("exhibitAnswer", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSuperiorQuestions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSuperiorQuestions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSuperiorQuestions = new TableInfo("SuperiorQuestions", _columnsSuperiorQuestions, _foreignKeysSuperiorQuestions, _indicesSuperiorQuestions);
        final TableInfo _existingSuperiorQuestions = TableInfo.read(_db, "SuperiorQuestions");
        if (! _infoSuperiorQuestions.equals(_existingSuperiorQuestions)) {
          throw new IllegalStateException("Migration didn't properly handle SuperiorQuestions(com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions.Content).\n"
                  + " Expected:\n" + _infoSuperiorQuestions + "\n"
                  + " Found:\n" + _existingSuperiorQuestions);
        }
        // Two columns, with taskId as the key.
        final HashMap<String, TableInfo.Column> _columnsTaskExerciseTime = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskExerciseTime.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1));
        // INTEGER here, while the per-exercise table below expects TEXT for a column of the same
        // name. Each check follows its own CREATE statement.
        _columnsTaskExerciseTime.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskExerciseTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskExerciseTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskExerciseTime = new TableInfo("TaskExerciseTime", _columnsTaskExerciseTime, _foreignKeysTaskExerciseTime, _indicesTaskExerciseTime);
        final TableInfo _existingTaskExerciseTime = TableInfo.read(_db, "TaskExerciseTime");
        if (! _infoTaskExerciseTime.equals(_existingTaskExerciseTime)) {
          throw new IllegalStateException("Migration didn't properly handle TaskExerciseTime(com.renvivex.eclass.studentzone.repository.model.TaskExerciseTimeCache).\n"
                  + " Expected:\n" + _infoTaskExerciseTime + "\n"
                  + " Found:\n" + _existingTaskExerciseTime);
        }
        // Expected shape of TaskPerExerciseTimeCache: taskId key plus a TEXT time.
        final HashMap<String, TableInfo.Column> _columnsTaskPerExerciseTimeCache = new HashMap<String, TableInfo.Column>(2);
        _columnsTaskPerExerciseTimeCache.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1));
        _columnsTaskPerExerciseTimeCache.put("time", new TableInfo.Column("time", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskPerExerciseTimeCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskPerExerciseTimeCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskPerExerciseTimeCache = new TableInfo("TaskPerExerciseTimeCache", _columnsTaskPerExerciseTimeCache, _foreignKeysTaskPerExerciseTimeCache, _indicesTaskPerExerciseTimeCache);
        final TableInfo _existingTaskPerExerciseTimeCache = TableInfo.read(_db, "TaskPerExerciseTimeCache");
        if (! _infoTaskPerExerciseTimeCache.equals(_existingTaskPerExerciseTimeCache)) {
          throw new IllegalStateException("Migration didn't properly handle TaskPerExerciseTimeCache(com.renvivex.eclass.studentzone.repository.model.TaskPerExerciseTimeCache).\n"
                  + " Expected:\n" + _infoTaskPerExerciseTimeCache + "\n"
                  + " Found:\n" + _existingTaskPerExerciseTimeCache);
        }
        // Positions 1 to 3 match PRIMARY KEY(`taskId`, `questionId`, `mappingPath`). boardVO is
        // the only non-key column.
        final HashMap<String, TableInfo.Column> _columnsDrawBoardCache = new HashMap<String, TableInfo.Column>(4);
        _columnsDrawBoardCache.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1));
        _columnsDrawBoardCache.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 2));
        _columnsDrawBoardCache.put("mappingPath", new TableInfo.Column("mappingPath", "TEXT", true, 3));
        _columnsDrawBoardCache.put("boardVO", new TableInfo.Column("boardVO", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDrawBoardCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDrawBoardCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDrawBoardCache = new TableInfo("DrawBoardCache", _columnsDrawBoardCache, _foreignKeysDrawBoardCache, _indicesDrawBoardCache);
        final TableInfo _existingDrawBoardCache = TableInfo.read(_db, "DrawBoardCache");
        if (! _infoDrawBoardCache.equals(_existingDrawBoardCache)) {
          throw new IllegalStateException("Migration didn't properly handle DrawBoardCache(com.renvivex.eclass.studentzone.repository.model.DrawBoardCache).\n"
                  + " Expected:\n" + _infoDrawBoardCache + "\n"
                  + " Found:\n" + _existingDrawBoardCache);
        }
        // Two-part key of taskId then questionId, plus a NOT NULL integer mark.
        final HashMap<String, TableInfo.Column> _columnsTaskMark = new HashMap<String, TableInfo.Column>(3);
        _columnsTaskMark.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1));
        _columnsTaskMark.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 2));
        _columnsTaskMark.put("mark", new TableInfo.Column("mark", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaskMark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaskMark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaskMark = new TableInfo("TaskMark", _columnsTaskMark, _foreignKeysTaskMark, _indicesTaskMark);
        final TableInfo _existingTaskMark = TableInfo.read(_db, "TaskMark");
        if (! _infoTaskMark.equals(_existingTaskMark)) {
          throw new IllegalStateException("Migration didn't properly handle TaskMark(com.renvivex.eclass.studentzone.repository.model.TaskMarkCache).\n"
                  + " Expected:\n" + _infoTaskMark + "\n"
                  + " Found:\n" + _existingTaskMark);
        }
        // Three-part key ending in formulaId. formula and formulaSrc are required text.
        final HashMap<String, TableInfo.Column> _columnsBlankFormulaCache = new HashMap<String, TableInfo.Column>(5);
        _columnsBlankFormulaCache.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 1));
        _columnsBlankFormulaCache.put("questionId", new TableInfo.Column("questionId", "TEXT", true, 2));
        _columnsBlankFormulaCache.put("formulaId", new TableInfo.Column("formulaId", "TEXT", true, 3));
        _columnsBlankFormulaCache.put("formula", new TableInfo.Column("formula", "TEXT", true, 0));
        _columnsBlankFormulaCache.put("formulaSrc", new TableInfo.Column("formulaSrc", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlankFormulaCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlankFormulaCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlankFormulaCache = new TableInfo("BlankFormulaCache", _columnsBlankFormulaCache, _foreignKeysBlankFormulaCache, _indicesBlankFormulaCache);
        final TableInfo _existingBlankFormulaCache = TableInfo.read(_db, "BlankFormulaCache");
        if (! _infoBlankFormulaCache.equals(_existingBlankFormulaCache)) {
          throw new IllegalStateException("Migration didn't properly handle BlankFormulaCache(com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache).\n"
                  + " Expected:\n" + _infoBlankFormulaCache + "\n"
                  + " Found:\n" + _existingBlankFormulaCache);
        }
      }
    }, "bca062e41b359bab8755a735d979421c", "58cc4100a70d99d93bcbec34ba401f2e");
    // Passes the configured database name and the callback built above to the helper
    // configuration; the context comes from the Room configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room configuration, so the SQLite helper implementation can be
    // swapped without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Change observers are notified only for the tables named here. A new table left off this list
   * would never trigger observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the same ten tables that createAllTables creates. room_master_table is not tracked.
    return new InvalidationTracker(this, "Task","AnswerCache","User","WrongQuestions","SuperiorQuestions","TaskExerciseTime","TaskPerExerciseTimeCache","DrawBoardCache","TaskMark","BlankFormulaCache");
  }

  /**
   * Double-checked locking: the unlocked read returns the cached DAO when present. Otherwise the
   * lock on this database ensures concurrent first callers get one shared UserDao_Impl.
   */
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // Rechecked inside the lock because another thread may have created the DAO between the
        // first null check and acquiring the lock.
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same lazy, locked, create-once pattern as userDao. Every caller on this database shares one
   * TaskDao_Impl.
   */
  @Override
  public TaskDao taskDao() {
    if (_taskDao != null) {
      return _taskDao;
    } else {
      synchronized(this) {
        if(_taskDao == null) {
          _taskDao = new TaskDao_Impl(this);
        }
        return _taskDao;
      }
    }
  }

  /**
   * Returns the single QuestionDao_Impl for this database, created on first call under the
   * instance lock.
   */
  @Override
  public QuestionDao questionDao() {
    if (_questionDao != null) {
      return _questionDao;
    } else {
      synchronized(this) {
        if(_questionDao == null) {
          _questionDao = new QuestionDao_Impl(this);
        }
        return _questionDao;
      }
    }
  }

  /**
   * Lazily creates and caches the AnswerCacheDao_Impl; later calls skip the lock once the field is
   * set.
   */
  @Override
  public AnswerCacheDao answerCacheDao() {
    if (_answerCacheDao != null) {
      return _answerCacheDao;
    } else {
      synchronized(this) {
        if(_answerCacheDao == null) {
          _answerCacheDao = new AnswerCacheDao_Impl(this);
        }
        return _answerCacheDao;
      }
    }
  }

  /**
   * One TaskExerciseTimeDao_Impl per database instance, created on demand under the same lock as
   * the other DAOs.
   */
  @Override
  public TaskExerciseTimeDao taskExerciseTimeDao() {
    if (_taskExerciseTimeDao != null) {
      return _taskExerciseTimeDao;
    } else {
      synchronized(this) {
        if(_taskExerciseTimeDao == null) {
          _taskExerciseTimeDao = new TaskExerciseTimeDao_Impl(this);
        }
        return _taskExerciseTimeDao;
      }
    }
  }

  /**
   * Lazily created, shared TaskPerExerciseTimeDao_Impl. Its table stores time as text.
   */
  @Override
  public TaskPerExerciseTimeDao taskPerExerciseTimeDao() {
    if (_taskPerExerciseTimeDao != null) {
      return _taskPerExerciseTimeDao;
    } else {
      synchronized(this) {
        if(_taskPerExerciseTimeDao == null) {
          _taskPerExerciseTimeDao = new TaskPerExerciseTimeDao_Impl(this);
        }
        return _taskPerExerciseTimeDao;
      }
    }
  }

  /**
   * Returns the cached DrawBoardDao_Impl, creating it under the instance lock if this is the first
   * call.
   */
  @Override
  public DrawBoardDao drawBoardDao() {
    if (_drawBoardDao != null) {
      return _drawBoardDao;
    } else {
      synchronized(this) {
        if(_drawBoardDao == null) {
          _drawBoardDao = new DrawBoardDao_Impl(this);
        }
        return _drawBoardDao;
      }
    }
  }

  /**
   * Same create-once pattern, for the TaskMark DAO.
   */
  @Override
  public TaskMarkDao taskMarkDao() {
    if (_taskMarkDao != null) {
      return _taskMarkDao;
    } else {
      synchronized(this) {
        if(_taskMarkDao == null) {
          _taskMarkDao = new TaskMarkDao_Impl(this);
        }
        return _taskMarkDao;
      }
    }
  }

  /**
   * Last of the nine accessors. It lazily builds and caches the BlankFormulaDao_Impl under the
   * lock shared by all accessors.
   */
  @Override
  public BlankFormulaDao blankFormulaDao() {
    if (_blankFormulaDao != null) {
      return _blankFormulaDao;
    } else {
      synchronized(this) {
        if(_blankFormulaDao == null) {
          _blankFormulaDao = new BlankFormulaDao_Impl(this);
        }
        return _blankFormulaDao;
      }
    }
  }
}
