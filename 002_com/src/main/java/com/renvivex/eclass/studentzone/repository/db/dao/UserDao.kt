package com.renvivex.eclass.studentzone.repository.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo

/**
 * Several users may be stored. The current one has the greatest lastActiveTime.
 */
@Dao
interface UserDao {

    @Query("SELECT * FROM user")
    fun queryAllUsers(): List<UserDataInfo>?

    @Query("SELECT * FROM user ORDER BY lastActiveTime DESC LIMIT 1")
    fun queryCurrentUser(): UserDataInfo?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: UserDataInfo?)

}
