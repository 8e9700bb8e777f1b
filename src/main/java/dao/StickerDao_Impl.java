/*
 * Turns StickerDao's calls into SQL on the stickerCategory and stickerBean tables. Each entity
 * kind has an insert, an update and a delete adapter, all built once in the constructor. The
 * shared bindCategory and bindSticker helpers fill the placeholders in the order the statements
 * list the columns, and the update adapters add the key as one extra trailing argument. Each write
 * runs its whole list in one transaction, so a failure part way leaves nothing written. Each read
 * runs a pooled query, maps rows to entities by column name, then closes the cursor and returns
 * the query to its pool.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.faceunity.fu_ui.database.dbBean.StickerBean;
import com.faceunity.fu_ui.database.dbBean.StickerCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of StickerDao, kept by hand like the database's AppDatabase_Impl.
 */
public final class StickerDao_Impl implements StickerDao {
    /**
     * Every statement and transaction below goes through this one database.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<StickerCategory> __insertionAdapterOfStickerCategory;

    private final EntityDeletionOrUpdateAdapter<StickerCategory> __updateAdapterOfStickerCategory;

    private final EntityDeletionOrUpdateAdapter<StickerCategory> __deletionAdapterOfStickerCategory;

    private final EntityInsertionAdapter<StickerBean> __insertionAdapterOfStickerBean;

    private final EntityDeletionOrUpdateAdapter<StickerBean> __updateAdapterOfStickerBean;

    private final EntityDeletionOrUpdateAdapter<StickerBean> __deletionAdapterOfStickerBean;

    public StickerDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfStickerCategory = new EntityInsertionAdapter<StickerCategory>(__db) {
            @Override
            public String createQuery() {
                // Placeholder order matches bindCategory's indices 1 to 4; OR REPLACE makes SQLite
                // delete a row that clashes on a unique or primary key and insert this one instead
                // of failing.
                return "INSERT OR REPLACE INTO `stickerCategory` (`name`,`title`,`order`,`stickerCount`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerCategory value) {
                bindCategory(stmt, value);
            }
        };
        this.__updateAdapterOfStickerCategory = new EntityDeletionOrUpdateAdapter<StickerCategory>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure abort this statement and throw, which in
                // handle skips setTransactionSuccessful and rolls the whole batch back.
                return "UPDATE OR ABORT `stickerCategory` SET `name` = ?,`title` = ?,`order` = ?,`stickerCount` = ? WHERE `name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerCategory value) {
                bindCategory(stmt, value);
                // Placeholder 5 is the WHERE key, the entity's current name, so the row is found
                // by the same name it is written with; a category whose name has changed matches
                // another row or none, and is not renamed.
                stmt.bindString(5, value.getName());
            }
        };
        this.__deletionAdapterOfStickerCategory = new EntityDeletionOrUpdateAdapter<StickerCategory>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `stickerCategory` WHERE `name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerCategory value) {
                stmt.bindString(1, value.getName());
            }
        };
        this.__insertionAdapterOfStickerBean = new EntityInsertionAdapter<StickerBean>(__db) {
            @Override
            public String createQuery() {
                // Ten placeholders, in bindSticker's order 1 to 10.
                return "INSERT OR REPLACE INTO `stickerBean` (`stickerId`,`categoryName`,`bundleType`,`bundleName`,`iconPath`,`description`,`isPro`,`innerOrder`,`userCount`,`downloadState`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerBean value) {
                bindSticker(stmt, value);
            }
        };
        this.__updateAdapterOfStickerBean = new EntityDeletionOrUpdateAdapter<StickerBean>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `stickerBean` SET `stickerId` = ?,`categoryName` = ?,`bundleType` = ?,`bundleName` = ?,`iconPath` = ?,`description` = ?,`isPro` = ?,`innerOrder` = ?,`userCount` = ?,`downloadState` = ? WHERE `stickerId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerBean value) {
                bindSticker(stmt, value);
                // Placeholder 11 is the WHERE key, the sticker's current id, so the row is looked
                // up by the same id that is being written.
                stmt.bindLong(11, value.getStickerId());
            }
        };
        this.__deletionAdapterOfStickerBean = new EntityDeletionOrUpdateAdapter<StickerBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `stickerBean` WHERE `stickerId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, StickerBean value) {
                stmt.bindLong(1, value.getStickerId());
            }
        };
    }

    /**
     * Binds the four shared columns for insert and update. Strings go in with no null check, and
     * the framework's bindString rejects null with IllegalArgumentException, so name and title
     * must be set.
     */
    private static void bindCategory(SupportSQLiteStatement stmt, StickerCategory value) {
        stmt.bindString(1, value.getName());
        stmt.bindString(2, value.getTitle());
        stmt.bindLong(3, value.getOrder());
        stmt.bindLong(4, value.getStickerCount());
    }

    /**
     * Same binding for the ten sticker columns, with the same need for non-null strings; isPro is
     * stored as 1 or 0 and read back as non-zero in queryStickers.
     */
    private static void bindSticker(SupportSQLiteStatement stmt, StickerBean value) {
        stmt.bindLong(1, value.getStickerId());
        stmt.bindString(2, value.getCategoryName());
        stmt.bindString(3, value.getBundleType());
        stmt.bindString(4, value.getBundleName());
        stmt.bindString(5, value.getIconPath());
        stmt.bindString(6, value.getDescription());
        stmt.bindLong(7, value.isPro() ? 1 : 0);
        stmt.bindLong(8, value.getInnerOrder());
        stmt.bindLong(9, value.getUserCount());
        stmt.bindLong(10, value.getDownloadState());
    }

    @Override
    public void insertCategories(List<StickerCategory> categories) {
        // assertNotSuspendingTransaction is Room's guard against a call from a suspending
        // transaction's context. The list is then inserted in one transaction; if any row throws,
        // endTransaction runs without setTransactionSuccessful and undoes every row.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStickerCategory.insert(categories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateCategories(List<StickerCategory> categories) {
        handle(__updateAdapterOfStickerCategory, categories);
    }

    @Override
    public void deleteCategories(List<StickerCategory> categories) {
        handle(__deletionAdapterOfStickerCategory, categories);
    }

    @Override
    public void insertStickers(List<StickerBean> stickers) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfStickerBean.insert(stickers);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateStickers(List<StickerBean> stickers) {
        handle(__updateAdapterOfStickerBean, stickers);
    }

    @Override
    public void deleteStickers(List<StickerBean> stickers) {
        handle(__deletionAdapterOfStickerBean, stickers);
    }

    /**
     * Shared by the four update and delete methods. Every entity's statement runs in one
     * transaction, so either all rows change or, when one throws, none do; an empty list commits
     * an empty transaction.
     */
    private <T> void handle(EntityDeletionOrUpdateAdapter<T> adapter, List<T> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            adapter.handleMultiple(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<StickerCategory> getAllCategories() {
        // `order` is quoted because ORDER is an SQL keyword; rows come back sorted by it, and the
        // 0 says the query takes no arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM stickerCategory ORDER BY `order`", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, and getColumnIndexOrThrow throws when one is missing
            // from the result.
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfStickerCount = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerCount");
            // Presized to the row count; an empty table gives an empty list, never null.
            final List<StickerCategory> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new StickerCategory(
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getString(_cursorIndexOfTitle),
                        _cursor.getInt(_cursorIndexOfOrder),
                        _cursor.getInt(_cursorIndexOfStickerCount)));
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen on every exit, and the
            // query must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<StickerBean> getAllStickers() {
        return queryStickers(RoomSQLiteQuery.acquire("SELECT * FROM stickerBean ORDER BY innerOrder", 0));
    }

    @Override
    public StickerBean getSticker(int stickerId) {
        // queryStickers releases this statement, so the id is bound before the call and the
        // statement is not touched after it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM stickerBean WHERE stickerId = ?", 1);
        _statement.bindLong(1, stickerId);
        List<StickerBean> _result = queryStickers(_statement);
        // No matching row gives null, not an exception.
        return _result.isEmpty() ? null : _result.get(0);
    }

    private List<StickerBean> queryStickers(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfStickerId = CursorUtil.getColumnIndexOrThrow(_cursor, "stickerId");
            final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
            final int _cursorIndexOfBundleType = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleType");
            final int _cursorIndexOfBundleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleName");
            final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "iconPath");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsPro = CursorUtil.getColumnIndexOrThrow(_cursor, "isPro");
            final int _cursorIndexOfInnerOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "innerOrder");
            final int _cursorIndexOfUserCount = CursorUtil.getColumnIndexOrThrow(_cursor, "userCount");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
            final List<StickerBean> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes eight columns; userCount and downloadState are set
                // afterwards through setters.
                final StickerBean _item = new StickerBean(
                        _cursor.getInt(_cursorIndexOfStickerId),
                        _cursor.getString(_cursorIndexOfCategoryName),
                        _cursor.getString(_cursorIndexOfBundleType),
                        _cursor.getString(_cursorIndexOfBundleName),
                        _cursor.getString(_cursorIndexOfIconPath),
                        _cursor.getString(_cursorIndexOfDescription),
                        _cursor.getInt(_cursorIndexOfIsPro) != 0,
                        _cursor.getInt(_cursorIndexOfInnerOrder));
                _item.setUserCount(_cursor.getInt(_cursorIndexOfUserCount));
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because no column needs a type converter: booleans are mapped to 1 or 0 by hand above.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
