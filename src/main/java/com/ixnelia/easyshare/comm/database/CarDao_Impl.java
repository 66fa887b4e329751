/*
 * Implements CarDao over the card table. One insert adapter and two shared delete statements are
 * built once in the constructor and reused by insert, delete and deletAll, each running in its own
 * transaction. getAllCar queries on the calling thread and maps each cursor row into a new
 * CarBean. getAllCarFlow wraps the same mapping in a Callable that Room re-runs when the table
 * changes, emitting a fresh list each time.
 */
package com.ixnelia.easyshare.comm.database;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CarDao_Impl implements CarDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<CarBean> __insertionAdapterOfCarBean;

  // Shared statements are compiled once and lent out through acquire and release, so each call
  // must release what it acquired.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeletAll;

  public CarDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfCarBean = new EntityInsertionAdapter<CarBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing carId overwrite that row instead of failing;
        // inserting carId "A" twice leaves one row holding the second bean's values.
        return "INSERT OR REPLACE INTO `card` (`carId`,`carName`,`status`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CarBean value) {
        // Parameter indexes are 1-based and follow the column list order above; null strings bind
        // as SQL NULL.
        if (value.carId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.carId);
        }
        if (value.carName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.carName);
        }
        stmt.bindLong(3, value.status);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card WHERE carId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CarBean carBean) {
    // Throws if called inside a coroutine-based transaction, where this blocking call is not
    // allowed.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfCarBean.insert(carBean);
      // Without this, endTransaction rolls the insert back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(final String carId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null carId binds NULL, and carId=NULL is never true in SQL, so no row is deleted.
    if (carId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, carId);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // The statement goes back to the shared holder only after the transaction ends, even when
      // the delete throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deletAll() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletAll.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfDeletAll.release(_stmt);
    }
  }

  @Override
  public List<CarBean> getAllCar() {
    final String _sql = "SELECT * FROM card";
    // Zero bind arguments; the pooled query object is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are resolved once by name before iterating; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
      final int _cursorIndexOfCarName = CursorUtil.getColumnIndexOrThrow(_cursor, "carName");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Sized from the row count; an empty table yields an empty list, not null.
      final List<CarBean> _result = new ArrayList<CarBean>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CarBean _item;
        _item = new CarBean();
        if (_cursor.isNull(_cursorIndexOfCarId)) {
          _item.carId = null;
        } else {
          _item.carId = _cursor.getString(_cursorIndexOfCarId);
        }
        if (_cursor.isNull(_cursorIndexOfCarName)) {
          _item.carName = null;
        } else {
          _item.carName = _cursor.getString(_cursorIndexOfCarName);
        }
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flow<List<CarBean>> getAllCarFlow() {
    final String _sql = "SELECT * FROM card";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable whenever the card table is invalidated, so writes to card produce
    // a new list; false means the query is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(db, false, new String[]{"card"}, new Callable<List<CarBean>>() {
      @Override
      public List<CarBean> call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfCarId = CursorUtil.getColumnIndexOrThrow(_cursor, "carId");
          final int _cursorIndexOfCarName = CursorUtil.getColumnIndexOrThrow(_cursor, "carName");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final List<CarBean> _result = new ArrayList<CarBean>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CarBean _item;
            _item = new CarBean();
            if (_cursor.isNull(_cursorIndexOfCarId)) {
              _item.carId = null;
            } else {
              _item.carId = _cursor.getString(_cursorIndexOfCarId);
            }
            if (_cursor.isNull(_cursorIndexOfCarName)) {
              _item.carName = null;
            } else {
              _item.carName = _cursor.getString(_cursorIndexOfCarName);
            }
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays alive for later re-runs.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when this callable is garbage-collected, because the flow may
        // reuse it until then.
        _statement.release();
      }
    });
  }

  // Returns an empty list: every column is a String or an int, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
