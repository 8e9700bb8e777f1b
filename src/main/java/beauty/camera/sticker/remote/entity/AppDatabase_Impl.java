package beauty.camera.sticker.remote.entity;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.EffectDao;
import dao.EffectDao_Impl;
import v0.e_2;
import x0.i_2;
import x0.j_2;

public final class AppDatabase_Impl extends AppDatabase {
    private volatile EffectDao effectDao;

    protected j_2 h(DatabaseConfiguration configuration) {
        return configuration.c.a(j_2.b_2.a(configuration.a).c(configuration.b)
                .b(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
                    public void a(i_2 _db) {
                        // effects.typeId references effectSet.typeId. Creating effectSet after
                        // effects works because SQLite checks a foreign key only when rows change,
                        // not at CREATE time.
                        _db.x("CREATE TABLE IF NOT EXISTS `effects` (`effectName` TEXT NOT NULL, `typeId` INTEGER NOT NULL, `typeName` TEXT, `iconName` TEXT, `versionNumber` TEXT, `ishot` INTEGER NOT NULL, `musicName` TEXT, `isExist` INTEGER NOT NULL, `maxFaces` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `descriptions` BLOB, `rootPath` TEXT, `isLocal` INTEGER NOT NULL, PRIMARY KEY(`effectName`), FOREIGN KEY(`typeId`) REFERENCES `effectSet`(`typeId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                        _db.x("CREATE INDEX IF NOT EXISTS `index_effects_typeId` ON `effects` (`typeId`)");
                        _db.x("CREATE TABLE IF NOT EXISTS `effectSet` (`typeId` INTEGER NOT NULL, `effectSetName` TEXT, `displayNameMap` BLOB, `tabReddot` INTEGER NOT NULL, `iconTabName` TEXT, `position` INTEGER NOT NULL, PRIMARY KEY(`typeId`))");
                        _db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // This hash must equal the first hash passed to RoomOpenHelper below. The
                        // two are compared on open, so editing only one of them makes the stored
                        // schema look foreign.
                        _db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7bcdc27b70934c4141e9ce348509561b')");
                    }

                    public void b(i_2 _db) {
                        // Both tables are dropped with no data copied. Every stored effect and
                        // effect set is lost on this path.
                        _db.x("DROP TABLE IF EXISTS `effects`");
                        _db.x("DROP TABLE IF EXISTS `effectSet`");
                        // The list may be null, so nothing runs then. Each entry is used as a
                        // RoomDatabase.Callback, in list order.
                        if (AppDatabase_Impl.this.h != null) {
                            int _size = AppDatabase_Impl.this.h.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((RoomDatabase.Callback) AppDatabase_Impl.this.h.get(_i)).b(_db);
                            }
                        }
                    }

                    public void c(i_2 _db) {
                        if (AppDatabase_Impl.this.h != null) {
                            int _size = AppDatabase_Impl.this.h.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((RoomDatabase.Callback) AppDatabase_Impl.this.h.get(_i)).a(_db);
                            }
                        }
                    }

                    public void d(i_2 _db) {
                        AppDatabase_Impl.this.a = _db;
                        _db.x("PRAGMA foreign_keys = ON");
                        AppDatabase_Impl.this.v(_db);
                        if (AppDatabase_Impl.this.h != null) {
                            int _size = AppDatabase_Impl.this.h.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((RoomDatabase.Callback) AppDatabase_Impl.this.h.get(_i)).c(_db);
                            }
                        }
                    }

                    public void e(i_2 _db) {
                    }

                    public void f(i_2 _db) {
                        v0.b_2.a(_db);
                    }

                    // The expected description here is compared with the table read from the open
                    // database. Any column, type, nullability, key or index change in the CREATE
                    // statements must be repeated here, or the check fails.
                    public RoomOpenHelper.ValidationResult g(i_2 _db) {
                        // 13 entries, one per column of effects in the CREATE statement.
                        HashMap<String, e_2.a_2> _columnsEffects = new HashMap(13);
                        _columnsEffects.put("effectName", new e_2.a_2("effectName", "TEXT", true, 1, null, 1));
                        _columnsEffects.put("typeId", new e_2.a_2("typeId", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("typeName", new e_2.a_2("typeName", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("iconName", new e_2.a_2("iconName", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("versionNumber", new e_2.a_2("versionNumber", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("ishot", new e_2.a_2("ishot", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("musicName", new e_2.a_2("musicName", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("isExist", new e_2.a_2("isExist", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("maxFaces", new e_2.a_2("maxFaces", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("downloadState", new e_2.a_2("downloadState", "INTEGER", true, 0, null, 1));
                        _columnsEffects.put("descriptions", new e_2.a_2("descriptions", "BLOB", false, 0, null, 1));
                        _columnsEffects.put("rootPath", new e_2.a_2("rootPath", "TEXT", false, 0, null, 1));
                        _columnsEffects.put("isLocal", new e_2.a_2("isLocal", "INTEGER", true, 0, null, 1));
                        HashSet<e_2.c_2> _foreignKeysEffects = new HashSet(1);
                        _foreignKeysEffects.add(new e_2.c_2("effectSet", "NO ACTION", "NO ACTION", Arrays.asList("typeId"), Arrays.asList("typeId")));
                        HashSet<e_2.e_3> _indicesEffects = new HashSet(1);
                        // Matches index_effects_typeId created above, with typeId in ascending
                        // order.
                        _indicesEffects.add(new e_2.e_3("index_effects_typeId", false, Arrays.asList("typeId"), Arrays.asList("ASC")));
                        e_2 _infoEffects = new e_2("effects", _columnsEffects, _foreignKeysEffects, _indicesEffects);
                        e_2 _existingEffects = e_2.a(_db, "effects");
                        // On a mismatch the message names the entity class and prints the expected
                        // and found layouts, and effectSet is not checked.
                        if (!_infoEffects.equals(_existingEffects)) {
                            return new RoomOpenHelper.ValidationResult(false, "effects(beauty.camera.sticker.remote.entity.EffectBean).\n Expected:\n" + _infoEffects + "\n Found:\n" + _existingEffects);
                        }
                        // 6 entries, one per column of effectSet.
                        HashMap<String, e_2.a_2> _columnsEffectSet = new HashMap(6);
                        _columnsEffectSet.put("typeId", new e_2.a_2("typeId", "INTEGER", true, 1, null, 1));
                        _columnsEffectSet.put("effectSetName", new e_2.a_2("effectSetName", "TEXT", false, 0, null, 1));
                        _columnsEffectSet.put("displayNameMap", new e_2.a_2("displayNameMap", "BLOB", false, 0, null, 1));
                        _columnsEffectSet.put("tabReddot", new e_2.a_2("tabReddot", "INTEGER", true, 0, null, 1));
                        _columnsEffectSet.put("iconTabName", new e_2.a_2("iconTabName", "TEXT", false, 0, null, 1));
                        _columnsEffectSet.put("position", new e_2.a_2("position", "INTEGER", true, 0, null, 1));
                        // effectSet declares no foreign keys and no indices, so both sets stay
                        // empty.
                        HashSet<e_2.c_2> _foreignKeysEffectSet = new HashSet(0);
                        HashSet<e_2.e_3> _indicesEffectSet = new HashSet(0);
                        e_2 _infoEffectSet = new e_2("effectSet", _columnsEffectSet, _foreignKeysEffectSet, _indicesEffectSet);
                        e_2 _existingEffectSet = e_2.a(_db, "effectSet");
                        if (!_infoEffectSet.equals(_existingEffectSet)) {
                            return new RoomOpenHelper.ValidationResult(false, "effectSet(beauty.camera.sticker.remote.entity.EffectSet).\n Expected:\n" + _infoEffectSet + "\n Found:\n" + _existingEffectSet);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "7bcdc27b70934c4141e9ce348509561b", "78ee32e9ae33b18fc1a0c6d9a7fea7be"))
                .a());
    }

    protected InvalidationTracker g() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // Only tables named here raise change notifications, so a new table must be added to this
        // list.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "effects", "effectSet");
    }

    public Set<Class<Object>> o() {
        return new HashSet();
    }

    protected Map<Class<?>, List<Class<?>>> p() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        // EffectDao_Impl supplies its own list of required type converters.
        _typeConvertersMap.put(EffectDao.class, EffectDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    public List<u0.a_2> j(Map<Class<Object>, Object> autoMigrationSpecsMap) {
        // No auto-migrations are declared.
        return Arrays.asList(new u0.a_2[0]);
    }

    public EffectDao getEffectDao() {
        // This is double-checked locking. The volatile field lets a thread see a fully built DAO
        // without taking the lock, and the second check inside the lock stops two threads from
        // each creating one.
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
