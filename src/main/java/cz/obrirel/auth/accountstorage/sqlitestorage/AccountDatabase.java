/*
 * Room database with one table of AccountInfo rows at schema version 1, reached through
 * accountInfoDao().
 */
package cz.obrirel.auth.accountstorage.sqlitestorage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The account store. Room.databaseBuilder instantiates AccountDatabase_Impl.
 */
@Database(entities = {AccountInfo.class}, version = 1, exportSchema = false)
public abstract class AccountDatabase extends RoomDatabase {
    public abstract AccountInfoDao accountInfoDao();
}
