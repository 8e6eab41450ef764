package cz.obrirel.auth.accountstorage.sqlitestorage

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored account. The column order is the one AccountInfoDao_Impl binds and reads; the
 * Strings are nullable because the DAO binds SQL NULL for them.
 */
@Entity
data class AccountInfo(
    @PrimaryKey val userId: Int,
    val accountName: String?,
    val scopes: String?,
    val refreshToken: String?,
    val accessToken: String?,
    val createTime: Long,
    val version: Int,
    val expirationTime: Long,
    val lastDefaultTime: Long,
    val userInfoData: String?,
    val masterToken: String?
)
