/*
 * Supplies the Room plumbing behind AppDatabase. createOpenHelper gives RoomOpenHelper a version-1
 * delegate that creates, drops and validates the logs table and records its identity hash.
 * createInvalidationTracker watches logs so that LogDao's Flow queries re-emit after writes.
 * clearAllTables empties the table off the main thread and compacts the file. logDao lazily builds
 * a single LogDao_Impl per database.
 */
package com.belrovio.data;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written by hand in the shape of Room 2.6.1's generated code, since Room's annotation processor is
 * not run: Room.databaseBuilder(...).build() loads this class by reflection.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile, so the unlocked read in logDao sees a fully built DAO.
     */
    private volatile LogDao _logDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // Version 1 matches the @Database annotation; RoomOpenHelper calls createAllTables for a
        // new file and onValidateSchema on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Column names and order follow the Log entity: Float fields map to REAL and Int
                // or Long fields to INTEGER, all NOT NULL because none is nullable.
                db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `rpm` REAL NOT NULL, `map` REAL NOT NULL, `tps` REAL NOT NULL, `afr` REAL NOT NULL, `oil_press` REAL NOT NULL, `fuel_press` REAL NOT NULL, `clt` REAL NOT NULL, `mat` REAL NOT NULL, `oil_temp` REAL NOT NULL, `ign` REAL NOT NULL, `injpw` REAL NOT NULL, `batt` REAL NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the same identity hash that is passed to RoomOpenHelper below; on each
                // open Room compares the stored hash with it and refuses to open on a mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c1e7a0b9d2f4e6a8b3c1d0e2f4a6b8c')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Room calls this before createAllTables when it has to recreate the schema
                // destructively.
                db.execSQL("DROP TABLE IF EXISTS `logs`");
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The connection is stored before the tracker is set up, so the tracker's setup
                // runs on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Expected shape of logs. The fourth argument is the column's position in the
                // primary key: 1 for id and 0 for every other column.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<>(15);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("rpm", new TableInfo.Column("rpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("map", new TableInfo.Column("map", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("tps", new TableInfo.Column("tps", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("afr", new TableInfo.Column("afr", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("oil_press", new TableInfo.Column("oil_press", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("fuel_press", new TableInfo.Column("fuel_press", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("clt", new TableInfo.Column("clt", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("mat", new TableInfo.Column("mat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("oil_temp", new TableInfo.Column("oil_temp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("ign", new TableInfo.Column("ign", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("injpw", new TableInfo.Column("injpw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("batt", new TableInfo.Column("batt", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys or indices are expected, so any on disk also count as a
                // mismatch.
                final TableInfo _info = new TableInfo("logs", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // Reads the columns, keys and indices that actually exist in the file.
                final TableInfo _existing = TableInfo.read(db, "logs");
                if (!_info.equals(_existing)) {
                    // A false result makes the open fail with both descriptions in the message.
                    return new RoomOpenHelper.ValidationResult(false, "logs(com.belrovio.data.Log).\n Expected:\n" + _info + "\n Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5c1e7a0b9d2f4e6a8b3c1d0e2f4a6b8c", "0123456789abcdef0123456789abcdef");
        // config.name is the file name given to databaseBuilder in AppDatabase.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only logs is tracked; Flow queries over it re-run after each committed write.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "logs");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `logs`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs after the transaction ends so the deleted pages leave the WAL
            // file; VACUUM cannot run inside a transaction, hence the check.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _map = new HashMap<>();
        // Room checks at build time that each converter class listed for LogDao was supplied.
        _map.put(LogDao.class, LogDao_Impl.getRequiredConverters());
        return _map;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public LogDao logDao() {
        // Double-checked: the lock is taken only until the first DAO exists.
        if (_logDao != null) {
            return _logDao;
        }
        synchronized (this) {
            if (_logDao == null) {
                _logDao = new LogDao_Impl(this);
            }
            return _logDao;
        }
    }
}
