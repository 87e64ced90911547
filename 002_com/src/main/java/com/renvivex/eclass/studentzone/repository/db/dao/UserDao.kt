/*
 * Room access for stored users. The current user is the row with the latest lastActiveTime, so
 * inserting a user with a newer time makes that user current.
 */
package com.renvivex.eclass.studentzone.repository.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo

@Dao
interface UserDao {

    @Query("SELECT * FROM user")
    fun queryAllUsers(): List<UserDataInfo>?

    @Query("SELECT * FROM user ORDER BY lastActiveTime DESC LIMIT 1")
    fun queryCurrentUser(): UserDataInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: UserDataInfo?)

}
