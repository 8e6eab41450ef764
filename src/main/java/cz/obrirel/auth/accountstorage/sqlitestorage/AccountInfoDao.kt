/*
 * Room DAO for the AccountInfo table. Writes go by primary key userId, and reads return every row,
 * one row by id or name, or the newest default.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Account storage queries; AccountInfoDao_Impl is their implementation.
 */
@Dao
interface AccountInfoDao {
    /**
     * With REPLACE, inserting an existing userId overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAccount(data: AccountInfo): Long

    @Delete
    fun deleteAccountInfo(data: AccountInfo): Int

    @Update
    fun updateAccount(accountInfo: AccountInfo): Int

    @Query("SELECT * FROM AccountInfo")
    fun getAccounts(): List<AccountInfo>

    /**
     * This is the same query as getAccounts, but the Flow emits again whenever AccountInfo
     * changes.
     */
    @Query("SELECT * FROM AccountInfo")
    fun observeAccounts(): Flow<List<AccountInfo>>

    @Query("SELECT * FROM AccountInfo WHERE userId=:userId")
    fun getAccountInfo(userId: Int): AccountInfo?

    @Query("SELECT * FROM AccountInfo WHERE accountName=:accountName")
    fun getAccountInfo(accountName: String?): AccountInfo?

    @Query("SELECT * FROM AccountInfo ORDER BY lastDefaultTime DESC, createTime DESC LIMIT 1")
    fun getDefaultAccountInfo(): AccountInfo?
}
