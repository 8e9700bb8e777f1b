/*
 * Defines the Room database holding two tables, stickerCategory and stickerBean, at schema version
 * 1. createOpenHelper hands a Delegate to RoomOpenHelper, which calls back into it to create the
 * tables on first open, drop them on destructive migration, and check the live schema against the
 * expected columns. It also records the open database before registered callbacks run. The
 * invalidation tracker watches the same two tables, clearAllTables empties both in one
 * transaction, and stickerDao lazily creates one StickerDao_Impl that all callers share.
 */
package com.faceunity.fu_ui.database;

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

import dao.StickerDao;
import dao.StickerDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written once under the lock in stickerDao and read without it on the fast path; volatile
     * makes the fully built instance visible to other threads.
     */
    public volatile StickerDao_Impl _stickerDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views, so only
        // the two named tables are tracked for change notification.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "stickerCategory","stickerBean");
    }

    /**
     * Builds the SQLite helper for the configured file name. RoomOpenHelper compares the first
     * hash against the one stored in room_master_table when an existing file is opened, so it must
     * equal the value createAllTables writes.
     */
    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // the delegate creates and validates the schema
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new Delegate(1),
                "91df816ddf9b69d874b2e78fb306eff4", "080a9d115ee84e97f7e3667beb7f98bb");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory supplied by the configuration chooses the helper implementation, and the
        // callback built above runs creation and validation when the database is opened.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Version 1 is what RoomOpenHelper compares with the file's stored version to choose between
     * create, migrate or plain open.
     */
    private final class Delegate extends RoomOpenHelper.Delegate {
        Delegate(int version) {
            super(version);
        }

        @Override
        public void createAllTables(SupportSQLiteDatabase _db) {
            // IF NOT EXISTS lets this run on a file that already has the table; order is quoted
            // because it is an SQL keyword.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `stickerCategory` (`name` TEXT NOT NULL, `title` TEXT NOT NULL, `order` INTEGER NOT NULL, `stickerCount` INTEGER NOT NULL, PRIMARY KEY(`name`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `stickerBean` (`stickerId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, `bundleType` TEXT NOT NULL, `bundleName` TEXT NOT NULL, `iconPath` TEXT NOT NULL, `description` TEXT NOT NULL, `isPro` INTEGER NOT NULL, `innerOrder` INTEGER NOT NULL, `userCount` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, PRIMARY KEY(`stickerId`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The single row with id 42 holds the identity hash that later opens check, and INSERT
            // OR REPLACE keeps it to one row.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91df816ddf9b69d874b2e78fb306eff4')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase _db) {
            // The tables are dropped before callbacks run, so onDestructiveMigration listeners see
            // an empty schema; the null check covers a database built with no callbacks.
            _db.execSQL("DROP TABLE IF EXISTS `stickerCategory`");
            _db.execSQL("DROP TABLE IF EXISTS `stickerBean`");
            if (mCallbacks != null) {
                for (int _i = 0; _i < mCallbacks.size(); _i++) {
                    ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
                }
            }
        }

        @Override
        public void onCreate(SupportSQLiteDatabase _db) {
            if (mCallbacks != null) {
                for (int _i = 0; _i < mCallbacks.size(); _i++) {
                    ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase _db) {
            // mDatabase must be set before the invalidation tracker is initialised and the
            // callbacks run, because both work on this open database.
            mDatabase = _db;
            internalInitInvalidationTracker(_db);
            if (mCallbacks != null) {
                for (int _i = 0; _i < mCallbacks.size(); _i++) {
                    ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
                }
            }
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase _db) {
            DBUtil.dropFtsSyncTriggers(_db);
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase _db) {
        }

        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // Builds the expected columns for stickerCategory. Each Column takes name, type,
            // not-null flag and primary key position, so name is key column 1 and the others are
            // 0. TableInfo.read fetches the real table and equals compares the two. Any difference
            // fails validation with both descriptions in the message.
            HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(4);
            _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
            _columnsCategory.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
            _columnsCategory.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
            _columnsCategory.put("stickerCount", new TableInfo.Column("stickerCount", "INTEGER", true, 0, null, 1));
            TableInfo _infoCategory = new TableInfo("stickerCategory", _columnsCategory, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
            TableInfo _existingCategory = TableInfo.read(_db, "stickerCategory");
            if (!_infoCategory.equals(_existingCategory)) {
                return new RoomOpenHelper.ValidationResult(false, "stickerCategory(com.faceunity.fu_ui.database.dbBean.StickerCategory).\n Expected:\n" + _infoCategory + "\n Found:\n" + _existingCategory);
            }
            HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<String, TableInfo.Column>(10);
            _columnsSticker.put("stickerId", new TableInfo.Column("stickerId", "INTEGER", true, 1, null, 1));
            // The two loops add the five TEXT and four INTEGER columns, which with stickerId make
            // the ten columns of the CREATE statement; names and types must stay in step with it
            // or validation fails.
            for (String _name : new String[]{"categoryName", "bundleType", "bundleName", "iconPath", "description"}) {
                _columnsSticker.put(_name, new TableInfo.Column(_name, "TEXT", true, 0, null, 1));
            }
            for (String _name : new String[]{"isPro", "innerOrder", "userCount", "downloadState"}) {
                _columnsSticker.put(_name, new TableInfo.Column(_name, "INTEGER", true, 0, null, 1));
            }
            TableInfo _infoSticker = new TableInfo("stickerBean", _columnsSticker, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
            TableInfo _existingSticker = TableInfo.read(_db, "stickerBean");
            if (!_infoSticker.equals(_existingSticker)) {
                return new RoomOpenHelper.ValidationResult(false, "stickerBean(com.faceunity.fu_ui.database.dbBean.StickerBean).\n Expected:\n" + _infoSticker + "\n Found:\n" + _existingSticker);
            }
            return new RoomOpenHelper.ValidationResult(true, null);
        }
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread because the deletes, checkpoint and VACUUM block on
        // disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `stickerCategory`");
            _db.execSQL("DELETE FROM `stickerBean`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the deletions into the main
            // file. VACUUM then shrinks the file, but only when no outer transaction is still
            // open, since SQLite rejects VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, so the list is empty and no specs are required
        // either.
        return new ArrayList<Migration>();
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // StickerDao is registered with an empty list, meaning it needs no type converters.
        _typeConvertersMap.put(StickerDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final StickerDao stickerDao() {
        // Double-checked locking: the unsynchronised read returns an existing DAO cheaply, and the
        // second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (_stickerDao != null) {
            return _stickerDao;
        } else {
            synchronized(this) {
                if(_stickerDao == null) {
                    _stickerDao = new StickerDao_Impl(this);
                }
                return _stickerDao;
            }
        }
    }
}
