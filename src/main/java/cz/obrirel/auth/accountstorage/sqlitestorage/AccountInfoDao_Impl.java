/*
 * Stores, reads and watches rows of the AccountInfo SQLite table through Room, turning each of its
 * eleven columns into an AccountInfo field and back. The constructor builds three statement
 * adapters around one shared RoomDatabase. Each write method runs one adapter inside a transaction
 * that is begun, marked successful and ended in that order. The blocking reads each take a pooled
 * query, walk a cursor and build objects field by field, then close the cursor and release the
 * query. observeAccounts instead gives its query to a Flow that runs it again after each change to
 * the table, and getDefaultAccountInfo picks a single row by its two time columns.
 */
package cz.obrirel.auth.accountstorage.sqlitestorage;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements AccountInfoDao against one RoomDatabase; every SQL statement in the class reads or
 * writes the AccountInfo table and no other.
 */
@SuppressWarnings("unchecked")
public final class AccountInfoDao_Impl implements AccountInfoDao {
  /**
   * The database passed to the constructor, shared by all three adapters and every query; it owns
   * the connection and the transactions the write methods open.
   */
  private final RoomDatabase __db;

  /**
   * Used only by addAccount; it compiles the INSERT OR REPLACE statement and fills its eleven
   * parameters from one AccountInfo through bind.
   */
  private final EntityInsertionAdapter<AccountInfo> __insertionAdapterOfAccountInfo;

  /**
   * Used only by deleteAccountInfo; it needs nothing from the entity but its userId.
   */
  private final EntityDeletionOrUpdateAdapter<AccountInfo> __deletionAdapterOfAccountInfo;

  /**
   * Used only by updateAccount; it binds all eleven columns plus the userId again for the WHERE
   * clause.
   */
  private final EntityDeletionOrUpdateAdapter<AccountInfo> __updateAdapterOfAccountInfo;

  public AccountInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountInfo = new EntityInsertionAdapter<AccountInfo>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE means that a new row colliding with an existing row on a unique or primary
        // key constraint makes SQLite delete the old row and insert the new one, so addAccount
        // overwrites instead of failing.
        return "INSERT OR REPLACE INTO `AccountInfo` (`userId`,`accountName`,`scopes`,`refreshToken`,`accessToken`,`createTime`,`version`,`expirationTime`,`lastDefaultTime`,`userInfoData`,`masterToken`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AccountInfo value) {
        // Parameter positions 1 to 11 follow the column order in createQuery, so reordering one
        // side without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getUserId());
        // A String column may hold a Java null, and bindString rejects null, so each nullable
        // String is checked and bound as SQL NULL instead.
        if (value.getAccountName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountName());
        }
        if (value.getScopes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getScopes());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshToken());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccessToken());
        }
        // The four numeric columns are bound with no null check, since bindLong takes a primitive
        // long.
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getExpirationTime());
        stmt.bindLong(9, value.getLastDefaultTime());
        if (value.getUserInfoData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserInfoData());
        }
        if (value.getMasterToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMasterToken());
        }
      }
    };
    // Only userId is bound, so the rest of the passed object is ignored; an AccountInfo whose
    // other fields differ from the stored row still deletes that row.
    this.__deletionAdapterOfAccountInfo = new EntityDeletionOrUpdateAdapter<AccountInfo>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `AccountInfo` WHERE `userId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AccountInfo value) {
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfAccountInfo = new EntityDeletionOrUpdateAdapter<AccountInfo>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation stop the statement and raise an error, rather than
        // replacing another row as the insert does.
        return "UPDATE OR ABORT `AccountInfo` SET `userId` = ?,`accountName` = ?,`scopes` = ?,`refreshToken` = ?,`accessToken` = ?,`createTime` = ?,`version` = ?,`expirationTime` = ?,`lastDefaultTime` = ?,`userInfoData` = ?,`masterToken` = ? WHERE `userId` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, AccountInfo value) {
        // Positions 1 to 11 fill the SET list in the same column order as the insert adapter.
        stmt.bindLong(1, value.getUserId());
        if (value.getAccountName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountName());
        }
        if (value.getScopes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getScopes());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshToken());
        }
        if (value.getAccessToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAccessToken());
        }
        stmt.bindLong(6, value.getCreateTime());
        stmt.bindLong(7, value.getVersion());
        stmt.bindLong(8, value.getExpirationTime());
        stmt.bindLong(9, value.getLastDefaultTime());
        if (value.getUserInfoData() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserInfoData());
        }
        if (value.getMasterToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMasterToken());
        }
        // The 12th parameter fills WHERE `userId` = ? from the same object, so the row is found by
        // the userId the object already holds, and SET writes that same value back; userId cannot
        // be changed by this update.
        stmt.bindLong(12, value.getUserId());
      }
    };
  }

  /**
   * Returns the row ID that insertAndReturnId reports for the new row; SQLite's executeInsert
   * yields -1 when the insert does not happen.
   */
  @Override
  public long addAccount(AccountInfo data) {
    // Room's check that this blocking call is not made while a suspending (coroutine) transaction
    // is in progress; it throws instead of running the statement.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAccountInfo.insertAndReturnId(data);
      // Reached only if the insert returned; if it threw, endTransaction in the finally block ends
      // the transaction without marking it successful, so the change is rolled back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the DELETE removed, which is 0 when no row has the object's userId.
   */
  @Override
  public int deleteAccountInfo(AccountInfo data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object through the deletion adapter's bind and returns the affected row
      // count from the executed statement.
      int _total = __deletionAdapterOfAccountInfo.handle(data);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the UPDATE changed; 0 means no stored row had this object's userId, and
   * nothing is written.
   */
  @Override
  public int updateAccount(AccountInfo accountInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapterOfAccountInfo.handle(accountInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row of the table in the order SQLite yields them, as there is no ORDER BY.
   */
  @Override
  public List<AccountInfo> getAccounts() {
    final String _sql = "SELECT * FROM AccountInfo";
    // Takes a query object from Room's shared pool, sized for zero arguments; it must be released
    // exactly once, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the cursor as is, not copied into memory, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name so the loop reads by position; a missing
      // column makes getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      // Sized to the cursor's row count; an empty table gives an empty list, never null.
      final List<AccountInfo> _result = new ArrayList<AccountInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AccountInfo _item;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        // isNull is checked first, so a NULL column becomes a Java null in the object.
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        // The numeric columns have no isNull check and are read straight through getLong or
        // getInt.
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        // The constructor arguments must stay in this order, the same order as the columns in the
        // insert statement.
        _item = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether the loop returns or throws: the cursor is closed first, then the query goes
      // back to the pool and must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a cold Flow; the query runs only when the Flow is collected, and again after each
   * change to the table.
   */
  @Override
  public Flow<List<AccountInfo>> observeAccounts() {
    final String _sql = "SELECT * FROM AccountInfo";
    // Acquired once here and shared by every run of call below, so it is not released at the end
    // of each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which table to watch: each write to AccountInfo triggers
    // call again and emits the fresh list; false means the query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"AccountInfo"}, new Callable<List<AccountInfo>>() {
      @Override
      public List<AccountInfo> call() throws Exception {
        // No assertNotSuspendingTransaction here, since this body runs when the Flow executes the
        // query, not on the caller's blocking path.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
          final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
          final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
          final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
          final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
          final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
          final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
          // As in getAccounts, an empty table emits an empty list instead of null.
          final List<AccountInfo> _result = new ArrayList<AccountInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AccountInfo _item;
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpAccountName;
            if (_cursor.isNull(_cursorIndexOfAccountName)) {
              _tmpAccountName = null;
            } else {
              _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
            }
            final String _tmpScopes;
            if (_cursor.isNull(_cursorIndexOfScopes)) {
              _tmpScopes = null;
            } else {
              _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
            }
            final String _tmpRefreshToken;
            if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
              _tmpRefreshToken = null;
            } else {
              _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
            }
            final String _tmpAccessToken;
            if (_cursor.isNull(_cursorIndexOfAccessToken)) {
              _tmpAccessToken = null;
            } else {
              _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
            }
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final int _tmpVersion;
            _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
            final long _tmpExpirationTime;
            _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
            final long _tmpLastDefaultTime;
            _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
            final String _tmpUserInfoData;
            if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
              _tmpUserInfoData = null;
            } else {
              _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
            }
            final String _tmpMasterToken;
            if (_cursor.isNull(_cursorIndexOfMasterToken)) {
              _tmpMasterToken = null;
            } else {
              _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
            }
            _item = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement has to stay valid for the next
          // run.
          _cursor.close();
        }
      }

      // The pooled statement goes back to Room's pool only when this Callable is garbage
      // collected, as the Flow may run it any number of times before that.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up a single account by userId and returns null when no row matches.
   */
  @Override
  public AccountInfo getAccountInfo(int userId) {
    final String _sql = "SELECT * FROM AccountInfo WHERE userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int userId is widened to long, as SQLite stores all integers as 64-bit.
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      final AccountInfo _result;
      // moveToFirst returns false on an empty result, giving null; if several rows matched, only
      // the first is turned into an object.
      if(_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        _result = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single account by accountName and returns null when no row matches.
   */
  @Override
  public AccountInfo getAccountInfo(String accountName) {
    final String _sql = "SELECT * FROM AccountInfo WHERE accountName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL, but accountName = NULL is never true in SQL, so a null
    // argument always returns null, even when rows with a NULL accountName exist.
    if (accountName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      final AccountInfo _result;
      // With several rows sharing a name, the first row SQLite yields is returned and the rest are
      // ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        _result = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Picks one account as the default by recency, or returns null when the table is empty.
   */
  @Override
  public AccountInfo getDefaultAccountInfo() {
    // Highest lastDefaultTime wins, and createTime breaks ties; for example A (lastDefaultTime 0,
    // createTime 100), B (0, 200) and C (50, 10) give C, and without C the tie at 0 gives B.
    final String _sql = "SELECT * FROM AccountInfo ORDER BY lastDefaultTime DESC, createTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(_cursor, "accountName");
      final int _cursorIndexOfScopes = CursorUtil.getColumnIndexOrThrow(_cursor, "scopes");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfLastDefaultTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDefaultTime");
      final int _cursorIndexOfUserInfoData = CursorUtil.getColumnIndexOrThrow(_cursor, "userInfoData");
      final int _cursorIndexOfMasterToken = CursorUtil.getColumnIndexOrThrow(_cursor, "masterToken");
      final AccountInfo _result;
      // An empty table leaves the cursor with no first row, so the method returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpAccountName;
        if (_cursor.isNull(_cursorIndexOfAccountName)) {
          _tmpAccountName = null;
        } else {
          _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        }
        final String _tmpScopes;
        if (_cursor.isNull(_cursorIndexOfScopes)) {
          _tmpScopes = null;
        } else {
          _tmpScopes = _cursor.getString(_cursorIndexOfScopes);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final long _tmpExpirationTime;
        _tmpExpirationTime = _cursor.getLong(_cursorIndexOfExpirationTime);
        final long _tmpLastDefaultTime;
        _tmpLastDefaultTime = _cursor.getLong(_cursorIndexOfLastDefaultTime);
        final String _tmpUserInfoData;
        if (_cursor.isNull(_cursorIndexOfUserInfoData)) {
          _tmpUserInfoData = null;
        } else {
          _tmpUserInfoData = _cursor.getString(_cursorIndexOfUserInfoData);
        }
        final String _tmpMasterToken;
        if (_cursor.isNull(_cursorIndexOfMasterToken)) {
          _tmpMasterToken = null;
        } else {
          _tmpMasterToken = _cursor.getString(_cursorIndexOfMasterToken);
        }
        _result = new AccountInfo(_tmpUserId,_tmpAccountName,_tmpScopes,_tmpRefreshToken,_tmpAccessToken,_tmpCreateTime,_tmpVersion,_tmpExpirationTime,_tmpLastDefaultTime,_tmpUserInfoData,_tmpMasterToken);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists no type converters, as every column is read and written directly as an int, a long or a
   * String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
