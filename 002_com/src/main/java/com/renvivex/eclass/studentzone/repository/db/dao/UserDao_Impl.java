/*
 * Stores and reads UserDataInfo records in the Room-managed SQLite table User. insertUser writes
 * one object inside a transaction through an insertion adapter, whose bind step maps 18 fields
 * onto the statement's placeholders. The two queries read rows back by column name into new
 * UserDataInfo objects: queryAllUsers returns every row as a list, and queryCurrentUser returns
 * only the most recently active row or null. The database passed to the constructor is shared by
 * all three operations.
 */
package com.renvivex.eclass.studentzone.repository.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.renvivex.eclass.studentzone.repository.model.UserDataInfo;

import java.util.ArrayList;
import java.util.List;

public class UserDao_Impl implements UserDao {
  /**
   * Database used for the insert transaction and for both queries; it is fixed at construction.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused for every insertUser call, so the INSERT text is
   * prepared from one place.
   */
  private final EntityInsertionAdapter insertionAdapter;

  public UserDao_Impl(RoomDatabase database) {
    this.database = database;
    // The anonymous adapter supplies the SQL through createQuery and fills its placeholders
    // through bind for each object inserted.
    this.insertionAdapter = new EntityInsertionAdapter<UserDataInfo>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row whose key clashes and writes the new one, so
        // saving the same user twice never fails. The column order here fixes the placeholder
        // positions 1 to 18 used in bind().
        return "INSERT OR REPLACE INTO `User`(`account`,`auth`,`city`,`className`,`classroom`,`id`,`name`,`photoUrl`,`province`,`school`,`schoolId`,`schoolName`,`stage`,`token`,`userId`,`userType`,`stageCode`,`lastActiveTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Each String field is checked first and bound with bindNull when it is null, because
      // Android's bindString rejects a null value. The stored row then holds SQL NULL, which the
      // queries read back as null through getString.
      @Override
      public void bind(SupportSQLiteStatement stmt, UserDataInfo value) {
        if (value.getAccount() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAccount());
        }
        // auth is bound as a long with no null check; the queries read it back with getInt.
        stmt.bindLong(2, value.getAuth());
        if (value.getCity() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCity());
        }
        if (value.getClassName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getClassName());
        }
        if (value.getClassroom() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClassroom());
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhotoUrl());
        }
        if (value.getProvince() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProvince());
        }
        if (value.getSchool() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSchool());
        }
        if (value.getSchoolId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSchoolId());
        }
        if (value.getSchoolName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSchoolName());
        }
        if (value.getStage() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStage());
        }
        if (value.getToken() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getToken());
        }
        // userId is read from the field directly rather than through a getter, matching how the
        // queries write it back.
        if (value.userId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.userId);
        }
        if (value.getUserType() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getUserType());
        }
        if (value.getStageCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStageCode());
        }
        // This value is the sort key queryCurrentUser uses to pick the current user.
        stmt.bindLong(18, value.getLastActiveTime());
      }
    };
  }

  /**
   * setTransactionSuccessful is reached only if insert returns normally. endTransaction in finally
   * therefore commits on success, and rolls back when insert throws before the exception
   * propagates.
   */
  @Override
  public void insertUser(UserDataInfo userDataInfo) {
    database.beginTransaction();
    try {
      // The adapter acquires its statement, calls bind above with this object, and executes the
      // INSERT OR REPLACE.
      insertionAdapter.insert(userDataInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns every row of User as new UserDataInfo objects in the order SQLite returns them; rows
   * are not sorted.
   */
  @Override
  public List<UserDataInfo> queryAllUsers() {
    final String _sql = "SELECT * FROM User";
    // The query has no bind arguments, hence 0. The pooled query object must be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, so the order of columns in
      // SELECT * does not matter. getColumnIndexOrThrow throws if any of the 18 columns is absent
      // from the table.
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfAuth = _cursor.getColumnIndexOrThrow("auth");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("className");
      final int _cursorIndexOfClassroom = _cursor.getColumnIndexOrThrow("classroom");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfSchool = _cursor.getColumnIndexOrThrow("school");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("schoolId");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfStage = _cursor.getColumnIndexOrThrow("stage");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
      final int _cursorIndexOfStageCode = _cursor.getColumnIndexOrThrow("stageCode");
      final int _cursorIndexOfLastActiveTime = _cursor.getColumnIndexOrThrow("lastActiveTime");
      // The list is sized to the row count, so an empty table gives an empty list, never null.
      final List<UserDataInfo> _result = new ArrayList<UserDataInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and builds one
      // new object per row.
      while(_cursor.moveToNext()) {
        final UserDataInfo _item;
        _item = new UserDataInfo();
        final String _tmpAccount;
        // getString gives null for a NULL column, so fields saved as null come back as null.
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _item.setAccount(_tmpAccount);
        final int _tmpAuth;
        _tmpAuth = _cursor.getInt(_cursorIndexOfAuth);
        _item.setAuth(_tmpAuth);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _item.setCity(_tmpCity);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _item.setClassName(_tmpClassName);
        final String _tmpClassroom;
        _tmpClassroom = _cursor.getString(_cursorIndexOfClassroom);
        _item.setClassroom(_tmpClassroom);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _item.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpProvince;
        _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
        _item.setProvince(_tmpProvince);
        final String _tmpSchool;
        _tmpSchool = _cursor.getString(_cursorIndexOfSchool);
        _item.setSchool(_tmpSchool);
        final String _tmpSchoolId;
        _tmpSchoolId = _cursor.getString(_cursorIndexOfSchoolId);
        _item.setSchoolId(_tmpSchoolId);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        _item.setSchoolName(_tmpSchoolName);
        final String _tmpStage;
        _tmpStage = _cursor.getString(_cursorIndexOfStage);
        _item.setStage(_tmpStage);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _item.setToken(_tmpToken);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        // userId is assigned to the field directly, as bind reads it directly.
        _item.userId = _tmpUserId;
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _item.setUserType(_tmpUserType);
        final String _tmpStageCode;
        _tmpStageCode = _cursor.getString(_cursorIndexOfStageCode);
        _item.setStageCode(_tmpStageCode);
        final long _tmpLastActiveTime;
        _tmpLastActiveTime = _cursor.getLong(_cursorIndexOfLastActiveTime);
        _item.setLastActiveTime(_tmpLastActiveTime);
        _result.add(_item);
      }
      // The list is returned only after the loop ends; the finally block still runs afterwards.
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads at most one row, so the work done is the same however many users are stored.
   */
  @Override
  public UserDataInfo queryCurrentUser() {
    // When several rows exist, the one with the latest lastActiveTime is returned.
    final String _sql = "SELECT * FROM User ORDER BY lastActiveTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfAccount = _cursor.getColumnIndexOrThrow("account");
      final int _cursorIndexOfAuth = _cursor.getColumnIndexOrThrow("auth");
      final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("className");
      final int _cursorIndexOfClassroom = _cursor.getColumnIndexOrThrow("classroom");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
      final int _cursorIndexOfProvince = _cursor.getColumnIndexOrThrow("province");
      final int _cursorIndexOfSchool = _cursor.getColumnIndexOrThrow("school");
      final int _cursorIndexOfSchoolId = _cursor.getColumnIndexOrThrow("schoolId");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfStage = _cursor.getColumnIndexOrThrow("stage");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfUserType = _cursor.getColumnIndexOrThrow("userType");
      final int _cursorIndexOfStageCode = _cursor.getColumnIndexOrThrow("stageCode");
      final int _cursorIndexOfLastActiveTime = _cursor.getColumnIndexOrThrow("lastActiveTime");
      final UserDataInfo _result;
      // moveToFirst is false only when the table is empty. For example, rows with lastActiveTime
      // 100 and 250 yield the row with 250. When two rows tie, the query does not fix which one is
      // returned.
      if(_cursor.moveToFirst()) {
        _result = new UserDataInfo();
        final String _tmpAccount;
        _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        _result.setAccount(_tmpAccount);
        final int _tmpAuth;
        _tmpAuth = _cursor.getInt(_cursorIndexOfAuth);
        _result.setAuth(_tmpAuth);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        _result.setCity(_tmpCity);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        _result.setClassName(_tmpClassName);
        final String _tmpClassroom;
        _tmpClassroom = _cursor.getString(_cursorIndexOfClassroom);
        _result.setClassroom(_tmpClassroom);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpPhotoUrl;
        _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        _result.setPhotoUrl(_tmpPhotoUrl);
        final String _tmpProvince;
        _tmpProvince = _cursor.getString(_cursorIndexOfProvince);
        _result.setProvince(_tmpProvince);
        final String _tmpSchool;
        _tmpSchool = _cursor.getString(_cursorIndexOfSchool);
        _result.setSchool(_tmpSchool);
        final String _tmpSchoolId;
        _tmpSchoolId = _cursor.getString(_cursorIndexOfSchoolId);
        _result.setSchoolId(_tmpSchoolId);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        _result.setSchoolName(_tmpSchoolName);
        final String _tmpStage;
        _tmpStage = _cursor.getString(_cursorIndexOfStage);
        _result.setStage(_tmpStage);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        _result.setToken(_tmpToken);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result.userId = _tmpUserId;
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _result.setUserType(_tmpUserType);
        final String _tmpStageCode;
        _tmpStageCode = _cursor.getString(_cursorIndexOfStageCode);
        _result.setStageCode(_tmpStageCode);
        final long _tmpLastActiveTime;
        _tmpLastActiveTime = _cursor.getLong(_cursorIndexOfLastActiveTime);
        _result.setLastActiveTime(_tmpLastActiveTime);
      } else {
        // An empty table yields null rather than an empty object, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup matches queryAllUsers: the cursor is closed and the pooled query is released on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }
}
