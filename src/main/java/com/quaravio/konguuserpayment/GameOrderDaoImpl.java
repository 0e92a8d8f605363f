/*
 * Implements GameOrderDao on Room's low-level APIs, storing pending game orders as (gameOrderId,
 * status) rows in the GameOrder table. Writes run inside a database transaction and commit only
 * once setTransactionSuccessful is reached, so an exception rolls them back. The insert adapter
 * and the delete statement are built once per DAO and reused, while getAll acquires a fresh query
 * on each call. Every method first asserts that it is not inside a suspending transaction.
 */
package com.quaravio.konguuserpayment;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class GameOrderDaoImpl implements GameOrderDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<GameOrder> insertionAdapter;
    public final SharedSQLiteStatement deleteStatement;
    public GameOrderDaoImpl(RoomDatabase database) {
        this.database = database;
        // Bind indexes 1 and 2 must follow the column order in the INSERT text. On a
        // unique-constraint conflict the existing row is replaced instead of the insert failing.
        this.insertionAdapter = new EntityInsertionAdapter<GameOrder>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, GameOrder value) {
                stmt.bindLong(1, value.gameOrderId);
                stmt.bindLong(2, value.status);
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `GameOrder` (`gameOrderId`,`status`) VALUES (?,?)";
            }
        };
        // SharedSQLiteStatement compiles the delete once and lends the same statement out through
        // acquire and release.
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from GameOrder where gameOrderId=?";
            }
        };
    }

    @Override
    public void deleteByGameOrderId(long gameOrderId) {
        this.database.assertNotSuspendingTransaction();
        // Releasing in finally returns the shared statement even when the delete throws.
        SupportSQLiteStatement stmt = this.deleteStatement.acquire();
        stmt.bindLong(1, gameOrderId);
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(stmt);
        }
    }

    @Override
    public long[] insertAll(GameOrder... gameOrders) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns one row id per input, in input order. An empty call inserts nothing and
            // returns an empty array.
            long[] _result = this.insertionAdapter.insertAndReturnIdsArray(gameOrders);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public GameOrder[] getAll() {
        GameOrder[] orders;
        final String _sql = "select * from GameOrder";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory, so the cursor has to be closed in finally.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Columns are found by name, so the order of SELECT * does not matter; a missing
            // column throws.
            final int _cursorIndexOfGameOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameOrderId");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // The array is sized from the row count, so an empty table returns an empty array,
            // never null.
            orders = new GameOrder[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final long _tmpGameOrderId;
                _tmpGameOrderId = _cursor.getLong(_cursorIndexOfGameOrderId);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                GameOrder _item = new GameOrder(_tmpGameOrderId, _tmpStatus);
                orders[_index] = _item;
                ++_index;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        return orders;
    }
}
