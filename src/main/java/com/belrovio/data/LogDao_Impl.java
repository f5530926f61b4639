/*
 * Stores and reads engine log rows in the `logs` table of a Room database, and implements LogDao.
 * `insert` binds every field of a Log into one prepared INSERT and runs it inside a transaction on
 * a coroutine. Each read method binds its query arguments once and hands a Callable to
 * `CoroutinesRoom.createFlow`. That Callable maps cursor rows to Log objects or session ids, and
 * it runs again whenever Room reports a change to `logs`. All four methods go through the same
 * `db`, and the insertion adapter built in the constructor is reused for every insert.
 */
package com.belrovio.data;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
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

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class LogDao_Impl implements LogDao {
    /**
     * Every insert, transaction and query in this class runs against this database.
     */
    private final RoomDatabase db;
    /**
     * Built once in the constructor so the compiled INSERT statement can be reused for each call
     * to `insert`.
     */
    private final EntityInsertionAdapter<Log> insertionAdapterOfLog;

    public LogDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfLog = new EntityInsertionAdapter<Log>(__db) {
            @Override
            protected String createQuery() {
                // nullif turns an id of 0 into NULL, so a Log with id 0 is written with NULL,
                // while an id of 7 is written as 7. OR ABORT makes a constraint conflict fail this
                // statement with an exception rather than replace an existing row.
                return "INSERT OR ABORT INTO `logs` (`id`,`sessionId`,`timestamp`,`rpm`,`map`,`tps`,`afr`,`oil_press`,`fuel_press`,`clt`,`mat`,`oil_temp`,`ign`,`injpw`,`batt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Log entity) {
                // Placeholder indexes start at 1 and must follow the column order in createQuery:
                // id is 1, sessionId 2, timestamp 3, and the twelve readings 4 to 15. Shifting one
                // index would silently store values in the wrong columns.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getSessionId());
                statement.bindLong(3, entity.getTimestamp());
                // Readings are bound as doubles, but the read queries below get them back with
                // getFloat.
                statement.bindDouble(4, entity.getRpm());
                statement.bindDouble(5, entity.getMap());
                statement.bindDouble(6, entity.getTps());
                statement.bindDouble(7, entity.getAfr());
                statement.bindDouble(8, entity.getOil_press());
                statement.bindDouble(9, entity.getFuel_press());
                statement.bindDouble(10, entity.getClt());
                statement.bindDouble(11, entity.getMat());
                statement.bindDouble(12, entity.getOil_temp());
                statement.bindDouble(13, entity.getIgn());
                statement.bindDouble(14, entity.getInjpw());
                statement.bindDouble(15, entity.getBatt());
            }
        };
    }

    @Override
    public Object insert(final Log log, Continuation<? super Unit> $completion) {
        // The true flag marks the work as a transaction. The call suspends through `$completion`
        // until the Callable finishes.
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Only `setTransactionSuccessful` makes `endTransaction` commit. If the insert
                // throws, that step is skipped, `endTransaction` in the finally block rolls the
                // insert back, and the exception reaches the caller.
                LogDao_Impl.this.db.beginTransaction();
                try {
                    LogDao_Impl.this.insertionAdapterOfLog.insert(log);
                    LogDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LogDao_Impl.this.db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Flow<List<Log>> getLogsByDateRange(long startTime, long endTime) {
        // The 2 is the number of bind arguments. BETWEEN includes both ends, so a range of 1000 to
        // 2000 returns rows stamped exactly 1000 and 2000. A start greater than the end yields an
        // empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM logs WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp ASC", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 2;
        _statement.bindLong(_argIndex, endTime);
        // The false flag means the query does not run in a transaction. The `logs` table name is
        // what Room watches, so every change to that table makes the flow run `call` again and
        // emit a fresh list.
        return CoroutinesRoom.createFlow(this.db, false, new String[]{"logs"}, new Callable<List<Log>>() {
            @Override
            public List<Log> call() throws Exception {
                Cursor _cursor = DBUtil.query(LogDao_Impl.this.db, _statement, false, null);
                try {
                    // Column positions are looked up by name once per query rather than once per
                    // row, and the lookup throws if the result lacks a named column.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
                    int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
                    int _cursorIndexOfTps = CursorUtil.getColumnIndexOrThrow(_cursor, "tps");
                    int _cursorIndexOfAfr = CursorUtil.getColumnIndexOrThrow(_cursor, "afr");
                    int _cursorIndexOfOilPress = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_press");
                    int _cursorIndexOfFuelPress = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_press");
                    int _cursorIndexOfClt = CursorUtil.getColumnIndexOrThrow(_cursor, "clt");
                    int _cursorIndexOfMat = CursorUtil.getColumnIndexOrThrow(_cursor, "mat");
                    int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
                    int _cursorIndexOfIgn = CursorUtil.getColumnIndexOrThrow(_cursor, "ign");
                    int _cursorIndexOfInjpw = CursorUtil.getColumnIndexOrThrow(_cursor, "injpw");
                    int _cursorIndexOfBatt = CursorUtil.getColumnIndexOrThrow(_cursor, "batt");
                    // The list is sized to the row count in advance. No matching rows gives an
                    // empty list, not null.
                    List<Log> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The argument order must match the Log constructor: id is read as int,
                        // sessionId and timestamp as long, and the twelve readings as float.
                        Log _item = new Log(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfSessionId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getFloat(_cursorIndexOfRpm), _cursor.getFloat(_cursorIndexOfMap), _cursor.getFloat(_cursorIndexOfTps), _cursor.getFloat(_cursorIndexOfAfr), _cursor.getFloat(_cursorIndexOfOilPress), _cursor.getFloat(_cursorIndexOfFuelPress), _cursor.getFloat(_cursorIndexOfClt), _cursor.getFloat(_cursorIndexOfMat), _cursor.getFloat(_cursorIndexOfOilTemp), _cursor.getFloat(_cursorIndexOfIgn), _cursor.getFloat(_cursorIndexOfInjpw), _cursor.getFloat(_cursorIndexOfBatt));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor in finally frees it even when building a Log throws.
                    _cursor.close();
                }
            }

            // The pooled statement goes back to Room only when this Callable is finalized. Until
            // then, each rerun of the flow reuses the same bound statement.
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<Long>> getUniqueSessionIds() {
        // Returns each session once, highest id first. For example, stored sessionIds 3, 1, 3, 2
        // give [3, 2, 1].
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT sessionId FROM logs ORDER BY sessionId DESC", 0);
        return CoroutinesRoom.createFlow(this.db, false, new String[]{"logs"}, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                Cursor _cursor = DBUtil.query(LogDao_Impl.this.db, _statement, false, null);
                try {
                    List<Long> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Index 0 is used because the query selects only the sessionId column.
                        Long _item = _cursor.getLong(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the argument-free statement the same way as in the other read methods.
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Flow<List<Log>> getLogsBySessionId(final long sessionId) {
        // Returns one session's rows in time order. An id with no rows makes the flow emit an
        // empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM logs WHERE sessionId = ? ORDER BY timestamp ASC", 1);
        int _argIndex = 1;
        // The session id is bound once here, so every rerun of this flow queries the same session.
        _statement.bindLong(_argIndex, sessionId);
        return CoroutinesRoom.createFlow(this.db, false, new String[]{"logs"}, new Callable<List<Log>>() {
            @Override
            public List<Log> call() throws Exception {
                Cursor _cursor = DBUtil.query(LogDao_Impl.this.db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfRpm = CursorUtil.getColumnIndexOrThrow(_cursor, "rpm");
                    int _cursorIndexOfMap = CursorUtil.getColumnIndexOrThrow(_cursor, "map");
                    int _cursorIndexOfTps = CursorUtil.getColumnIndexOrThrow(_cursor, "tps");
                    int _cursorIndexOfAfr = CursorUtil.getColumnIndexOrThrow(_cursor, "afr");
                    int _cursorIndexOfOilPress = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_press");
                    int _cursorIndexOfFuelPress = CursorUtil.getColumnIndexOrThrow(_cursor, "fuel_press");
                    int _cursorIndexOfClt = CursorUtil.getColumnIndexOrThrow(_cursor, "clt");
                    int _cursorIndexOfMat = CursorUtil.getColumnIndexOrThrow(_cursor, "mat");
                    int _cursorIndexOfOilTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "oil_temp");
                    int _cursorIndexOfIgn = CursorUtil.getColumnIndexOrThrow(_cursor, "ign");
                    int _cursorIndexOfInjpw = CursorUtil.getColumnIndexOrThrow(_cursor, "injpw");
                    int _cursorIndexOfBatt = CursorUtil.getColumnIndexOrThrow(_cursor, "batt");
                    List<Log> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // The mapping repeats the date-range query, so a column added to Log must
                        // be added to both places and to bind.
                        Log _item = new Log(_cursor.getInt(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfSessionId), _cursor.getLong(_cursorIndexOfTimestamp), _cursor.getFloat(_cursorIndexOfRpm), _cursor.getFloat(_cursorIndexOfMap), _cursor.getFloat(_cursorIndexOfTps), _cursor.getFloat(_cursorIndexOfAfr), _cursor.getFloat(_cursorIndexOfOilPress), _cursor.getFloat(_cursorIndexOfFuelPress), _cursor.getFloat(_cursorIndexOfClt), _cursor.getFloat(_cursorIndexOfMat), _cursor.getFloat(_cursorIndexOfOilTemp), _cursor.getFloat(_cursorIndexOfIgn), _cursor.getFloat(_cursorIndexOfInjpw), _cursor.getFloat(_cursorIndexOfBatt));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when mapping fails.
                    _cursor.close();
                }
            }

            protected void finalize() {
                // Releasing the statement here returns it to Room's pool once the flow's Callable
                // is no longer used.
                _statement.release();
            }
        });
    }

    /**
     * Returns an empty list because every column maps directly to a primitive field, so no type
     * converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
