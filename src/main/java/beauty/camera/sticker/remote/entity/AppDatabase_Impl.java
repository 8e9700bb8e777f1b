/*
 * Implements AppDatabase on Room with a two-table schema, effects and effectSet, where
 * effects.typeId refers to effectSet.typeId. Room calls createOpenHelper and the delegate's hooks
 * to create, validate, open or drop that schema. onOpen stores the connection, turns on foreign
 * keys and starts the invalidation tracker, which watches both tables. clearAllTables empties both
 * tables in one transaction, and getEffectDao hands out one shared EffectDao_Impl built on this
 * database.
 */
package beauty.camera.sticker.remote.entity;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import database.EffectDao;
import database.EffectDao_Impl;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * getEffectDao creates this on first use. It is volatile so the unlocked first check there
     * sees a fully built instance from another thread.
     */
    private volatile EffectDao effectDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The helper takes context, file name and factory from Room's configuration.
        // RoomOpenHelper handles schema version 2 and compares the first hash string with the one
        // stored in room_master_table, accepting the second as a legacy hash.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name)
                .callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // effectName is the primary key, so two rows can't share a name. Once
                        // foreign keys are on, typeId must match an existing effectSet row, and NO
                        // ACTION makes deleting or rekeying a still-referenced effectSet row fail.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `effects` (`effectName` TEXT NOT NULL, `typeId` INTEGER NOT NULL, `typeName` TEXT, `iconName` TEXT, `versionNumber` TEXT, `ishot` INTEGER NOT NULL, `musicName` TEXT, `isExist` INTEGER NOT NULL, `maxFaces` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `descriptions` BLOB, `rootPath` TEXT, `isLocal` INTEGER NOT NULL, PRIMARY KEY(`effectName`), FOREIGN KEY(`typeId`) REFERENCES `effectSet`(`typeId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                        // Indexes the foreign-key column so effect lookups by typeId, and the
                        // checks run when effectSet changes, don't scan the table.
                        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_effects_typeId` ON `effects` (`typeId`)");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `effectSet` (`typeId` INTEGER NOT NULL, `effectSetName` TEXT, `displayNameMap` BLOB, `tabReddot` INTEGER NOT NULL, `iconTabName` TEXT, `position` INTEGER NOT NULL, PRIMARY KEY(`typeId`))");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // Storing this hash in a single row keyed 42 lets RoomOpenHelper tell on
                        // later opens whether the file's schema matches this code.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7bcdc27b70934c4141e9ce348509561b')");
                    }

                    // Runs on a destructive migration. effects is dropped first, so no row still
                    // points at effectSet when that table goes, and then each callback gets
                    // onDestructiveMigration.
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        _db.execSQL("DROP TABLE IF EXISTS `effects`");
                        _db.execSQL("DROP TABLE IF EXISTS `effectSet`");
                        // mCallbacks is null when no callback was registered, so each notify loop
                        // checks it first.
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            int _size = AppDatabase_Impl.this.mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                            }
                        }
                    }

                    public void onCreate(SupportSQLiteDatabase _db) {
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            int _size = AppDatabase_Impl.this.mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                            }
                        }
                    }

                    public void onOpen(SupportSQLiteDatabase _db) {
                        AppDatabase_Impl.this.mDatabase = _db;
                        // SQLite leaves foreign-key enforcement off on each new connection, so it
                        // is enabled at every open; without it the typeId reference would go
                        // unchecked.
                        _db.execSQL("PRAGMA foreign_keys = ON");
                        // Starts change tracking for effects and effectSet on the connection
                        // stored just above.
                        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            int _size = AppDatabase_Impl.this.mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                            }
                        }
                    }

                    public void onPostMigrate(SupportSQLiteDatabase _db) {
                    }

                    public void onPreMigrate(SupportSQLiteDatabase _db) {
                        // Runs before any migration step and removes full-text-search sync
                        // triggers through DBUtil.
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    // Rebuilds the expected layout of each table and compares it with what
                    // TableInfo.read finds in the file. The first mismatch returns a failure
                    // holding both layouts, so effectSet is checked only if effects passed.
                    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                        HashMap<String, TableInfo.Column> _columnsEffects = new HashMap(13);
                        // The arguments are name, SQL type, not-null flag, primary-key position (1
                        // for effectName, 0 elsewhere), default value and origin. They must mirror
                        // the CREATE TABLE text, or validation fails.
                        _columnsEffects.put("effectName", new TableInfo.Column("effectName", "TEXT", true, 1, null, 1));
                        _columnsEffects.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("typeName", new TableInfo.Column("typeName", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("iconName", new TableInfo.Column("iconName", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("versionNumber", new TableInfo.Column("versionNumber", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("ishot", new TableInfo.Column("ishot", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("musicName", new TableInfo.Column("musicName", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("isExist", new TableInfo.Column("isExist", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("maxFaces", new TableInfo.Column("maxFaces", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("descriptions", new TableInfo.Column("descriptions", "BLOB", false, 0, null, 1));
                        _columnsEffects.put("rootPath", new TableInfo.Column("rootPath", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("isLocal", new TableInfo.Column("isLocal", "INTEGER", true, 0, null, 1));
                        HashSet<TableInfo.ForeignKey> _foreignKeysEffects = new HashSet(1);
                        _foreignKeysEffects.add(new TableInfo.ForeignKey("effectSet", "NO ACTION", "NO ACTION", Arrays.asList("typeId"), Arrays.asList("typeId")));
                        HashSet<TableInfo.Index> _indicesEffects = new HashSet(1);
                        _indicesEffects.add(new TableInfo.Index("index_effects_typeId", false, Arrays.asList("typeId"), Arrays.asList("ASC")));
                        TableInfo _infoEffects = new TableInfo("effects", _columnsEffects, _foreignKeysEffects, _indicesEffects);
                        TableInfo _existingEffects = TableInfo.read(_db, "effects");
                        if (!_infoEffects.equals(_existingEffects)) {
                            return new RoomOpenHelper.ValidationResult(false, "effects(beauty.camera.sticker.remote.entity.EffectBean).\n Expected:\n" + _infoEffects + "\n Found:\n" + _existingEffects);
                        }
                        HashMap<String, TableInfo.Column> _columnsEffectSet = new HashMap(6);
                        _columnsEffectSet.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 1, null, 1));
                        _columnsEffectSet.put("effectSetName", new TableInfo.Column("effectSetName", "TEXT", false, 0, null, 1));
                        _columnsEffectSet.put("displayNameMap", new TableInfo.Column("displayNameMap", "BLOB", false, 0, null, 1));
                        _columnsEffectSet.put("tabReddot", new TableInfo.Column("tabReddot", "INTEGER", true, 0, null, 1));
                        _columnsEffectSet.put("iconTabName", new TableInfo.Column("iconTabName", "TEXT", false, 0, null, 1));
                        _columnsEffectSet.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                        HashSet<TableInfo.ForeignKey> _foreignKeysEffectSet = new HashSet(0);
                        HashSet<TableInfo.Index> _indicesEffectSet = new HashSet(0);
                        TableInfo _infoEffectSet = new TableInfo("effectSet", _columnsEffectSet, _foreignKeysEffectSet, _indicesEffectSet);
                        TableInfo _existingEffectSet = TableInfo.read(_db, "effectSet");
                        if (!_infoEffectSet.equals(_existingEffectSet)) {
                            return new RoomOpenHelper.ValidationResult(false, "effectSet(beauty.camera.sticker.remote.entity.EffectSet).\n Expected:\n" + _infoEffectSet + "\n Found:\n" + _existingEffectSet);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "7bcdc27b70934c4141e9ce348509561b", "78ee32e9ae33b18fc1a0c6d9a7fea7be"))
                .build());
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, as the deletes can block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Foreign-key checks wait until commit, so neither delete fails on a reference that
            // the other delete is about to clear; both tables are empty by then.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `effects`");
            _db.execSQL("DELETE FROM `effectSet`");
            super.setTransactionSuccessful();
        } finally {
            // If a delete throws, setTransactionSuccessful is skipped and endTransaction rolls
            // both deletes back.
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // Both tables are tracked by name, with no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "effects", "effectSet");
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        // Pairs EffectDao with the converter classes EffectDao_Impl reports, so Room can match
        // them against converters supplied when building.
        _typeConvertersMap.put(EffectDao.class, EffectDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // An empty list, so Room gets no automatic migrations from here.
        return Arrays.asList(new Migration[0]);
    }

    /**
     * The fast path reads the volatile field without locking. Otherwise the lock on this database
     * makes threads racing here still share one instance.
     */
    public EffectDao getEffectDao() {
        if (this.effectDao != null) {
            return this.effectDao;
        }
        synchronized (this) {
            if (this.effectDao == null) {
                this.effectDao = new EffectDao_Impl(this);
            }
        }
        return this.effectDao;
    }
}
