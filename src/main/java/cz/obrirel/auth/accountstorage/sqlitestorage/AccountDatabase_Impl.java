/*
 * Room's implementation of AccountDatabase. createOpenHelper wraps the delegate below in a
 * RoomOpenHelper and hands it to the configured open-helper factory. createInvalidationTracker
 * watches the one AccountInfo table. The DAO is created lazily, once per database instance.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the form Room's processor generates for AccountDatabase (no annotation
 * processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDatabase_Impl extends AccountDatabase {
  // Passed to RoomOpenHelper as both the identity and the legacy hash. It describes the same
  // schema as the CREATE statement below, so it changes with it.
  private static final String IDENTITY_HASH = "6d2f0e6a4c1b8e3f9a7d5c2b1e0f4a38";

  // volatile lets the unlocked first check in accountInfoDao() see a DAO that another thread fully
  // built.
  private volatile AccountInfoDao _accountInfoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Version 1 matches the @Database version, so no migration path is ever taken.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The primitive Int and Long fields of AccountInfo are NOT NULL; the String fields may
        // hold NULL; userId is the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AccountInfo` (`userId` INTEGER NOT NULL, `accountName` TEXT, `scopes` TEXT, `refreshToken` TEXT, `accessToken` TEXT, `createTime` INTEGER NOT NULL, `version` INTEGER NOT NULL, `expirationTime` INTEGER NOT NULL, `lastDefaultTime` INTEGER NOT NULL, `userInfoData` TEXT, `masterToken` TEXT, PRIMARY KEY(`userId`))");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `AccountInfo`");
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        // Starts the table observation that observeAccounts() relies on.
        internalInitInvalidationTracker(db);
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Version 1 is the only schema, so there is no migrated one to check.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or view mappings, so only AccountInfo is observed.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "AccountInfo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    super.beginTransaction();
    try {
      // Running inside the transaction means a failure ends it without setTransactionSuccessful,
      // so no partial delete is committed.
      super.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `AccountInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccountInfoDao.class, AccountInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public AccountInfoDao accountInfoDao() {
    // This is double-checked locking. The second test under the lock means two racing callers
    // still share one AccountInfoDao_Impl.
    if (_accountInfoDao != null) {
      return _accountInfoDao;
    }
    synchronized(this) {
      if (_accountInfoDao == null) {
        _accountInfoDao = new AccountInfoDao_Impl(this);
      }
      return _accountInfoDao;
    }
  }
}
