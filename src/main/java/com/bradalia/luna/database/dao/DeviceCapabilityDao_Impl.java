/*
 * Maps DeviceCapability objects to and from rows of the DeviceCapability table and runs the DAO's
 * reads and writes on the shared RoomDatabase. Writes go through adapters or statements built once
 * in the constructor, or compiled per call when the number of serials varies, and each runs in its
 * own transaction. Reads share one cursor converter that rebuilds the lock and doorbell parts from
 * their columns. Single-row reads are exposed as a Flowable that repeats after table changes, a
 * one-shot Maybe, a LiveData list, or a direct list.
 */
package com.bradalia.luna.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bradalia.luna.model.capability.DeviceCapability;
import com.bradalia.luna.model.capability.DoorbellCapability;
import com.bradalia.luna.model.capability.LockCapability;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of {@link DeviceCapabilityDao}: the lock's and the doorbell's capabilities
 * are the embedded columns of the device's row (standalone, numConcurrentBLE, doorSense, rtc, zWave; webrtc, chime).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceCapabilityDao_Impl extends DeviceCapabilityDao {
  // The database every statement runs on; also the source of the invalidation tracker that drives
  // the observable queries.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceCapability> __insertionAdapterOfDeviceCapability;

  private final EntityDeletionOrUpdateAdapter<DeviceCapability> __deletionAdapterOfDeviceCapability;

  private final SharedSQLiteStatement __preparedStmtOfDropTable;

  public DeviceCapabilityDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceCapability = new EntityInsertionAdapter<DeviceCapability>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes an insert for an existing deviceSerial overwrite that row rather than
        // fail on the primary key.
        return "INSERT OR REPLACE INTO `DeviceCapability` (`deviceSerial`,`standalone`,`webrtc`,`numConcurrentBLE`,`doorSense`,`rtc`,`zWave`,`chime`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Parameter indexes follow the column list above, not field order: 1 serial, 2 standalone, 3
      // webrtc, 4 to 7 the remaining lock fields, 8 chime. Booleans are stored as 1 or 0; for
      // example a lock with standalone true and numConcurrentBLE 2 binds 1 at index 2 and 2 at
      // index 4.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final DeviceCapability entity) {
        if (entity.deviceSerial == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.deviceSerial);
        }
        final LockCapability _tmpLock = entity.lock;
        if (_tmpLock != null) {
          final int _tmp = _tmpLock.standalone ? 1 : 0;
          statement.bindLong(2, _tmp);
          statement.bindLong(4, _tmpLock.numConcurrentBLE);
          statement.bindLong(5, _tmpLock.doorSense ? 1 : 0);
          statement.bindLong(6, _tmpLock.rtc ? 1 : 0);
          statement.bindLong(7, _tmpLock.zWave ? 1 : 0);
        } else {
          // A missing lock binds null to all five of its columns (2 and 4 to 7), so the cursor
          // converter reads it back as a missing lock.
          statement.bindNull(2);
          for (int i = 4; i <= 7; i++) {
            statement.bindNull(i);
          }
        }
        final DoorbellCapability _tmpDoorbell = entity.doorbell;
        if (_tmpDoorbell != null) {
          final int _tmp_1 = _tmpDoorbell.webrtc ? 1 : 0;
          statement.bindLong(3, _tmp_1);
          statement.bindLong(8, _tmpDoorbell.chime ? 1 : 0);
        } else {
          statement.bindNull(3);
          statement.bindNull(8);
        }
      }
    };
    this.__deletionAdapterOfDeviceCapability = new EntityDeletionOrUpdateAdapter<DeviceCapability>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Deletes by primary key only; the other fields of the passed object play no part in
        // matching.
        return "DELETE FROM `DeviceCapability` WHERE `deviceSerial` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final DeviceCapability entity) {
        if (entity.deviceSerial == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.deviceSerial);
        }
      }
    };
    // Prepared once and reused through acquire and release, because this statement takes no
    // arguments.
    this.__preparedStmtOfDropTable = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM DeviceCapability";
        return _query;
      }
    };
  }

  // Each write asserts it is not inside a suspending transaction and wraps its work in a
  // transaction, so a failure rolls back and the finally block always ends the transaction.
  @Override
  public void insert(final DeviceCapability deviceCapability) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceCapability.insert(deviceCapability);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DeviceCapability> deviceCapabilities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows of the list go in within one transaction, so either every row is written or none
      // is.
      __insertionAdapterOfDeviceCapability.insert(deviceCapabilities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DeviceCapability deviceCapability) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDeviceCapability.handle(deviceCapability);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void dropTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in the outer finally, so it returns to the pool even when
    // the delete or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDropTable.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDropTable.release(_stmt);
    }
  }

  @Override
  public Flowable<DeviceCapability> _load(@NonNull final String serialNumber) {
    // Emits again whenever the DeviceCapability table is invalidated, re-running the same
    // callable; the query is not run in a transaction.
    return RxRoom.createFlowable(__db, false, new String[] {"DeviceCapability"}, loadQuery(serialNumber));
  }

  @Override
  public Maybe<DeviceCapability> _loadOnce(@NonNull final String serialNumber) {
    // Runs the query once when subscribed; in RxJava a Maybe whose callable returns null completes
    // without a value, which is what happens when no row has this serial.
    return Maybe.fromCallable(loadQuery(serialNumber));
  }

  /** The row of this serial number, or null; the statement is released with the callable. */
  private Callable<DeviceCapability> loadQuery(final String serialNumber) {
    // The argument is bound once here, so every call of the returned callable queries the same
    // serial.
    final String _sql = "SELECT * FROM DeviceCapability WHERE deviceSerial == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serialNumber);
    return new Callable<DeviceCapability>() {
      @Override
      public DeviceCapability call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final DeviceCapability _result;
          // deviceSerial is the primary key, so only the first row is read and a second cannot
          // exist.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comBradaliaLunaModelCapabilityDeviceCapability(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing the statement in finalize rather than after each call is what lets the
        // callable be run again for each Flowable emission.
        _statement.release();
      }
    };
  }

  @Override
  public List<DeviceCapability> loadAll(final List<String> serials) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // One placeholder is appended per serial, so three serials give "IN (?,?,?)" bound at indexes
    // 1 to 3; duplicate serials still match a row once, and the SQL has no ORDER BY, so results
    // need not follow the input order.
    _stringBuilder.append("SELECT * FROM DeviceCapability WHERE deviceSerial IN (");
    final int _inputSize = serials.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : serials) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs synchronously on the calling thread, and both the cursor and the pooled statement are
    // released in the finally block.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<DeviceCapability> _result = new ArrayList<DeviceCapability>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comBradaliaLunaModelCapabilityDeviceCapability(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DeviceCapability>> loadAll() {
    final String _sql = "SELECT * FROM DeviceCapability";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The returned LiveData reruns this callable when the DeviceCapability table changes while it
    // has observers; the statement lives as long as the callable and is released in its finalize.
    return __db.getInvalidationTracker().createLiveData(new String[] {"DeviceCapability"}, false, new Callable<List<DeviceCapability>>() {
      @Override
      public List<DeviceCapability> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<DeviceCapability> _result = new ArrayList<DeviceCapability>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comBradaliaLunaModelCapabilityDeviceCapability(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void _delete(@NonNull final List<String> serialNumbers) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM DeviceCapability WHERE deviceSerial IN (");
    final int _inputSize = serialNumbers.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call instead of held in a shared statement, because the number of
    // placeholders depends on the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : serialNumbers) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The entity needs no type converters; the database's getRequiredTypeConverters reports this
    // list.
    return Collections.emptyList();
  }

  // A lock is built only when the standalone column is present and not null, and a doorbell only
  // when webrtc is; any nonzero integer reads as true. The serial is assigned after construction
  // because the constructor takes only the two capability parts.
  private DeviceCapability __entityCursorConverter_comBradaliaLunaModelCapabilityDeviceCapability(@NonNull final Cursor cursor) {
    final DeviceCapability _entity;
    final int _cursorIndexOfDeviceSerial = CursorUtil.getColumnIndex(cursor, "deviceSerial");
    final int _cursorIndexOfStandalone = CursorUtil.getColumnIndex(cursor, "standalone");
    final int _cursorIndexOfWebrtc = CursorUtil.getColumnIndex(cursor, "webrtc");
    final LockCapability _tmpLock;
    if (!(_cursorIndexOfStandalone == -1 || cursor.isNull(_cursorIndexOfStandalone))) {
      _tmpLock = new LockCapability();
      final int _tmp = cursor.getInt(_cursorIndexOfStandalone);
      _tmpLock.standalone = _tmp != 0;
      _tmpLock.numConcurrentBLE = cursor.getInt(CursorUtil.getColumnIndex(cursor, "numConcurrentBLE"));
      _tmpLock.doorSense = cursor.getInt(CursorUtil.getColumnIndex(cursor, "doorSense")) != 0;
      _tmpLock.rtc = cursor.getInt(CursorUtil.getColumnIndex(cursor, "rtc")) != 0;
      _tmpLock.zWave = cursor.getInt(CursorUtil.getColumnIndex(cursor, "zWave")) != 0;
    } else {
      _tmpLock = null;
    }
    final DoorbellCapability _tmpDoorbell;
    if (!(_cursorIndexOfWebrtc == -1 || cursor.isNull(_cursorIndexOfWebrtc))) {
      _tmpDoorbell = new DoorbellCapability();
      final int _tmp_1 = cursor.getInt(_cursorIndexOfWebrtc);
      _tmpDoorbell.webrtc = _tmp_1 != 0;
      _tmpDoorbell.chime = cursor.getInt(CursorUtil.getColumnIndex(cursor, "chime")) != 0;
    } else {
      _tmpDoorbell = null;
    }
    _entity = new DeviceCapability(_tmpLock, _tmpDoorbell);
    if (_cursorIndexOfDeviceSerial != -1) {
      if (cursor.isNull(_cursorIndexOfDeviceSerial)) {
        _entity.deviceSerial = null;
      } else {
        _entity.deviceSerial = cursor.getString(_cursorIndexOfDeviceSerial);
      }
    }
    return _entity;
  }
}
