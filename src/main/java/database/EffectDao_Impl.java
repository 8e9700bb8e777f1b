/*
 * Turns EffectDao's calls into SQL on the effects and effectSet tables. Single-entity inserts and
 * updates go through adapters built once in the constructor, and the two clear methods reuse
 * shared compiled DELETE statements; each write runs in its own transaction. Reads run a pooled
 * query through queryEffects, which maps each row to an EffectBean by column name, then closes the
 * cursor and releases the query on every exit. Nullable strings and blobs are bound as SQL NULL,
 * and several columns hold fields of other names, mapped the same way on write and read.
 */
package database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import beauty.camera.sticker.remote.entity.EffectBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of EffectDao, kept by hand like the database's AppDatabase_Impl.
 */
public final class EffectDao_Impl implements EffectDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<EffectBean> __insertionAdapterOfEffectBean;

    private final EntityInsertionAdapter<EffectSet> __insertionAdapterOfEffectSet;

    private final EntityDeletionOrUpdateAdapter<EffectBean> __updateAdapterOfEffectBean;

    /**
     * Compiled once and reused: execute acquires it and hands it back after each run.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearEffects;

    private final SharedSQLiteStatement __preparedStmtOfClearEffectSets;

    public EffectDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEffectBean = new EntityInsertionAdapter<EffectBean>(__db) {
            @Override
            public String createQuery() {
                // Thirteen placeholders in bindEffect's order; OR REPLACE makes SQLite replace a
                // row that clashes on a unique or primary key instead of failing.
                return "INSERT OR REPLACE INTO `effects` (`effectName`,`typeId`,`typeName`,`iconName`,`versionNumber`,`ishot`,`musicName`,`isExist`,`maxFaces`,`downloadState`,`descriptions`,`rootPath`,`isLocal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EffectBean value) {
                bindEffect(stmt, value);
            }
        };
        this.__insertionAdapterOfEffectSet = new EntityInsertionAdapter<EffectSet>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `effectSet` (`typeId`,`effectSetName`,`displayNameMap`,`tabReddot`,`iconTabName`,`position`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EffectSet value) {
                // Columns and getters differ in name: effectSetName takes getTypeName, tabReddot
                // takes getTabRedDot and iconTabName takes getIcon.
                stmt.bindLong(1, value.getTypeId());
                bindString(stmt, 2, value.getTypeName());
                // The display names go in as a serialized blob, or as NULL when
                // serializeDisplayNames gives null.
                byte[] displayNames = value.serializeDisplayNames();
                if (displayNames == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindBlob(3, displayNames);
                }
                stmt.bindLong(4, value.getTabRedDot());
                bindString(stmt, 5, value.getIcon());
                stmt.bindLong(6, value.getPosition());
            }
        };
        this.__updateAdapterOfEffectBean = new EntityDeletionOrUpdateAdapter<EffectBean>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure throw, which skips setTransactionSuccessful
                // in updateEffect, so nothing is kept.
                return "UPDATE OR ABORT `effects` SET `effectName` = ?,`typeId` = ?,`typeName` = ?,`iconName` = ?,`versionNumber` = ?,`ishot` = ?,`musicName` = ?,`isExist` = ?,`maxFaces` = ?,`downloadState` = ?,`descriptions` = ?,`rootPath` = ?,`isLocal` = ? WHERE `effectName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EffectBean value) {
                bindEffect(stmt, value);
                // Placeholder 14 is the WHERE key, the effect's current name, so the row is found
                // by the same name that is being written.
                bindString(stmt, 14, value.getName());
            }
        };
        this.__preparedStmtOfClearEffects = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM effects";
            }
        };
        this.__preparedStmtOfClearEffectSets = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM effectSet";
            }
        };
    }

    private static void bindEffect(SupportSQLiteStatement stmt, EffectBean value) {
        bindString(stmt, 1, value.getName());
        stmt.bindLong(2, value.getTypeId());
        bindString(stmt, 3, value.getTypeName());
        bindString(stmt, 4, value.getIconName());
        // The version is stored as decimal text, e.g. 3 becomes "3"; queryEffects parses it back
        // with Integer.parseInt.
        stmt.bindString(5, String.valueOf(value.getVersion()));
        // The ishot column carries the download status, isExist the selected flag as 1 or 0, and
        // downloadState the state; queryEffects reads each back from the same column.
        stmt.bindLong(6, value.getDownloadStatus());
        bindString(stmt, 7, value.getMusicName());
        stmt.bindLong(8, value.isSelected() ? 1 : 0);
        stmt.bindLong(9, value.getMaxFaces());
        stmt.bindLong(10, value.getState());
        // Descriptions go in as a blob, or as NULL when serializeDescriptions gives null; they are
        // read back through loadDescriptions.
        byte[] descriptions = value.serializeDescriptions();
        if (descriptions == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindBlob(11, descriptions);
        }
        bindString(stmt, 12, value.getRootPath());
        stmt.bindLong(13, value.isLocal() ? 1 : 0);
    }

    /**
     * Null becomes SQL NULL instead of reaching the statement's bindString.
     */
    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void saveEffect(EffectBean effect) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEffectBean.insert(effect);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void saveEffectSet(EffectSet set) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEffectSet.insert(set);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateEffect(EffectBean effect) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An effect whose name matches no row changes nothing and raises no error; the
            // affected count that handle returns is dropped.
            __updateAdapterOfEffectBean.handle(effect);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearEffects() {
        execute(__preparedStmtOfClearEffects);
    }

    @Override
    public void clearEffectSets() {
        execute(__preparedStmtOfClearEffectSets);
    }

    /**
     * The statement is acquired before the transaction and released after endTransaction in the
     * finally block, so it goes back to its shared slot even when the delete throws; a failed
     * delete is rolled back.
     */
    private void execute(SharedSQLiteStatement statement) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }

    @Override
    public List<EffectBean> getAllEffects() {
        // No ORDER BY, so the list comes in whatever order SQLite returns.
        return queryEffects(RoomSQLiteQuery.acquire("SELECT * FROM effects", 0));
    }

    @Override
    public List<EffectBean> getEffectsByType(String typeName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM effects WHERE typeName = ?", 1);
        if (typeName == null) {
            // In SQL `typeName = NULL` is never true, so a null type name returns an empty list.
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, typeName);
        }
        return queryEffects(_statement);
    }

    @Override
    public EffectBean getEffect(String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM effects WHERE effectName = ?", 1);
        if (name == null) {
            // Likewise a null name matches no row, and getEffect returns null.
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        List<EffectBean> _result = queryEffects(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    private List<EffectBean> queryEffects(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
            final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
            final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
            final int _cursorIndexOfDownloadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
            final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
            final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
            final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
            final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
            final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final List<EffectBean> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor arguments run typeId, typeName, name, iconName, rootPath,
                // maxFaces, which is not column order; the remaining fields go in through setters
                // below.
                final EffectBean _item = new EffectBean(
                        _cursor.getInt(_cursorIndexOfTypeId),
                        _cursor.getString(_cursorIndexOfTypeName),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfIconName),
                        _cursor.getString(_cursorIndexOfRootPath),
                        _cursor.getInt(_cursorIndexOfMaxFaces));
                final String _version = _cursor.getString(_cursorIndexOfVersion);
                // A NULL version skips setVersion; text that is not a whole number makes parseInt
                // throw NumberFormatException out of the read.
                if (_version != null) {
                    _item.setVersion(Integer.parseInt(_version));
                }
                _item.setDownloadStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
                _item.setMusicName(_cursor.getString(_cursorIndexOfMusicName));
                _item.setSelected(_cursor.getInt(_cursorIndexOfSelected) != 0);
                _item.setState(_cursor.getInt(_cursorIndexOfState));
                // isNull is checked first so that a NULL column reaches loadDescriptions as null
                // rather than as a blob.
                _item.loadDescriptions(_cursor.isNull(_cursorIndexOfDescriptions)
                        ? null : _cursor.getBlob(_cursorIndexOfDescriptions));
                _item.setLocal(_cursor.getInt(_cursorIndexOfIsLocal) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because booleans, the version text and the blobs are converted by hand above, so no
     * Room type converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
