/*
 * Reads and writes the sticker-shop tables through one RoomDatabase: stickers, collage pieces,
 * cutout backgrounds and stencils, mosaics, fonts, and their groups. The constructor builds each
 * table's insert, update and delete adapters from a comma-separated column string and a Values
 * lambda. The SQL always lists the table's own columns first and BASE_COLUMNS after them, and
 * bindRow binds in that same order, so a column string and its lambda must match entry for entry.
 * Reads go through query, which binds a single argument and maps each row with a Reader built on
 * readBase plus that table's own fields. Every public write is wrapped in inTransaction, so one
 * failing row rolls back its whole batch.
 */
package database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.BackgroundGroup;
import entity.BackgroundItem;
import model.CutoutBackground;
import entity.CutoutStencilGroup;
import entity.DownloadEntity;
import entity.FontEntity;
import entity.MosaicGroup;
import entity.MosaicSticker;
import entity.PosterCollageGroup;
import entity.PosterCollageSticker;
import entity.SplicingCollageGroup;
import entity.SplicingCollageSticker;
import entity.StencilItem;

import java.util.ArrayList;
import java.util.List;

import model.CutoutBackgroundGroup;
import model.StickerGroup;
import model.StickerItem;

/**
 * The sticker database's queries and adapters (tables in StickerRoomDatabase_Impl), kept by hand like
 * EffectDao_Impl. Each table's columns are its own ones followed by the DownloadEntity ones; an adapter
 * binds them in that order. Inserts abort on an existing id, so callers can fall back to an update.
 */
public final class StickerDatabase {
    /**
     * The DownloadEntity columns every table ends with, in the order bindRow binds value.id
     * through value.versionCode.
     */
    private static final String BASE_COLUMNS = "id,fileName,downloadPath,downloaded,localPath,groupName,downloadType,thumbPath,versionCode";

    /**
     * This is also the database that every adapter and query here is bound to.
     */
    public final RoomDatabase roomDatabase;

    /**
     * The public adapters can be called from outside without the transaction the methods below add
     * around them.
     */
    public final EntityInsertionAdapter<StickerItem> stickerInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<StickerItem> stickerUpdateAdapter;
    public final EntityDeletionOrUpdateAdapter<StickerItem> stickerDeleteAdapter;
    private final EntityInsertionAdapter<StickerGroup> groupInsertAdapter;
    public final EntityDeletionOrUpdateAdapter<StickerGroup> groupUpdateAdapter;
    public final EntityDeletionOrUpdateAdapter<StickerGroup> groupDeleteAdapter;

    private final EntityInsertionAdapter<BackgroundGroup> backgroundGroupInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<BackgroundGroup> backgroundGroupUpdateAdapter;
    private final EntityInsertionAdapter<BackgroundItem> backgroundItemInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<BackgroundItem> backgroundItemUpdateAdapter;

    private final EntityInsertionAdapter<PosterCollageGroup> posterGroupInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<PosterCollageGroup> posterGroupUpdateAdapter;
    private final EntityInsertionAdapter<PosterCollageSticker> posterStickerInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<PosterCollageSticker> posterStickerUpdateAdapter;

    private final EntityInsertionAdapter<SplicingCollageGroup> splicingGroupInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<SplicingCollageGroup> splicingGroupUpdateAdapter;
    private final EntityInsertionAdapter<SplicingCollageSticker> splicingStickerInsertAdapter;
    private final EntityDeletionOrUpdateAdapter<SplicingCollageSticker> splicingStickerUpdateAdapter;

    public final EntityInsertionAdapter<CutoutBackgroundGroup> cutoutGroupInsertAdapter;
    public final EntityDeletionOrUpdateAdapter<CutoutBackgroundGroup> cutoutGroupUpdateAdapter;
    public final EntityInsertionAdapter<CutoutBackground> cutoutBackgroundInsertAdapter;
    public final EntityDeletionOrUpdateAdapter<CutoutBackground> cutoutBackgroundUpdateAdapter;

    public final EntityInsertionAdapter<CutoutStencilGroup> cutoutStencilGroupInsertAdapter;
    public final EntityDeletionOrUpdateAdapter<CutoutStencilGroup> cutoutStencilGroupUpdateAdapter;
    public final EntityInsertionAdapter<StencilItem> cutoutStencilInsertAdapter;
    public final EntityDeletionOrUpdateAdapter<StencilItem> cutoutStencilUpdateAdapter;

    public final EntityInsertionAdapter<MosaicGroup> mosaicGroupInsertionAdapter;
    public final EntityDeletionOrUpdateAdapter<MosaicGroup> mosaicGroupUpdateAdapter;
    public final EntityInsertionAdapter<MosaicSticker> mosaicStickerInsertionAdapter;
    public final EntityDeletionOrUpdateAdapter<MosaicSticker> mosaicStickerUpdateAdapter;

    private final EntityDeletionOrUpdateAdapter<FontEntity> fontUpdateAdapter;

    /** The values of a row in its table's column order, less the DownloadEntity ones. */
    private interface Values<T> {
        Object[] of(T value);
    }

    /**
     * Maps the cursor's current row to one entity; query calls it once per row, after moveToNext.
     */
    private interface Reader<T> {
        T read(Cursor cursor);
    }

    /**
     * Every adapter is built up front. Each adapter's SQL string is built once here and then
     * handed to Room through createQuery.
     */
    public StickerDatabase(RoomDatabase roomDatabase) {
        this.roomDatabase = roomDatabase;

        // The column string and the Values lambda are paired by position: type takes sourceType,
        // position takes position, and so on. Sticker ends up with 5 + 9 = 14 columns.
        String sticker = "type,position,lastClickTime,clickCount,isSvg";
        Values<StickerItem> stickerValues = v -> new Object[]{v.sourceType, v.position, v.lastClickTime, v.clickCount, v.isSvg};
        stickerInsertAdapter = inserter("Sticker", sticker, stickerValues);
        stickerUpdateAdapter = updater("Sticker", sticker, stickerValues);
        // Only stickers and sticker groups get a delete adapter.
        stickerDeleteAdapter = deleter("Sticker");
        // StickerGroup is the only group table with shopPosition, isLocal and downloadTime.
        // getGroups sorts by shopPosition.
        String group = "storeImg,needPay,sourceType,position,bgColor,enName,shopPosition,isLocal,downloadTime";
        Values<StickerGroup> groupValues = v -> new Object[]{v.storeImg, v.needPay, v.sourceType, v.position, v.bgColor,
                v.enName, v.shopPosition, v.isLocal, v.downloadTime};
        groupInsertAdapter = inserter("StickerGroup", group, groupValues);
        groupUpdateAdapter = updater("StickerGroup", group, groupValues);
        groupDeleteAdapter = deleter("StickerGroup");

        // FreeGroup and FreeSticker are the tables behind BackgroundGroup and BackgroundItem.
        String freeGroup = "storeImg,needPay,showType,position,bgColor,enName";
        Values<BackgroundGroup> freeGroupValues = v -> new Object[]{v.storeImg, v.needPay, v.showType, v.position, v.bgColor, v.enName};
        backgroundGroupInsertAdapter = inserter("FreeGroup", freeGroup, freeGroupValues);
        backgroundGroupUpdateAdapter = updater("FreeGroup", freeGroup, freeGroupValues);
        String free = "freeType,position,needPay,progress,downloadState,isHot";
        Values<BackgroundItem> freeValues = v -> new Object[]{v.freeType, v.position, v.needPay, v.progress, v.downloadState, v.isHot};
        backgroundItemInsertAdapter = inserter("FreeSticker", free, freeValues);
        backgroundItemUpdateAdapter = updater("FreeSticker", free, freeValues);

        String posterGroup = "storeImg,needPay,posterType,position,bgColor,enName";
        Values<PosterCollageGroup> posterGroupValues = v -> new Object[]{v.storeImg, v.needPay, v.posterType, v.position, v.bgColor, v.enName};
        posterGroupInsertAdapter = inserter("PosterGroup", posterGroup, posterGroupValues);
        posterGroupUpdateAdapter = updater("PosterGroup", posterGroup, posterGroupValues);
        String poster = "posterType,position,needPay,progress,downloadState,isHot";
        // The field hot feeds the isHot column, as in the splicing, stencil and mosaic tables.
        Values<PosterCollageSticker> posterValues = v -> new Object[]{v.posterType, v.position, v.needPay, v.progress, v.downloadState, v.hot};
        posterStickerInsertAdapter = inserter("PosterSticker", poster, posterValues);
        posterStickerUpdateAdapter = updater("PosterSticker", poster, posterValues);

        String splicingGroup = "storeImg,needPay,splicingType,position,bgColor,enName";
        Values<SplicingCollageGroup> splicingGroupValues = v -> new Object[]{v.storeImg, v.needPay, v.splicingType, v.position, v.bgColor, v.enName};
        splicingGroupInsertAdapter = inserter("SplicingGroup", splicingGroup, splicingGroupValues);
        splicingGroupUpdateAdapter = updater("SplicingGroup", splicingGroup, splicingGroupValues);
        // The isSvg column is written from notSvg, and readSplicingSticker reads it back into
        // notSvg, so the two stay consistent.
        String splicing = "splicingType,position,needPay,progress,downloadState,isHot,isSvg";
        Values<SplicingCollageSticker> splicingValues = v -> new Object[]{v.splicingType, v.position, v.needPay, v.progress,
                v.downloadState, v.hot, v.notSvg};
        splicingStickerInsertAdapter = inserter("SplicingSticker", splicing, splicingValues);
        splicingStickerUpdateAdapter = updater("SplicingSticker", splicing, splicingValues);

        String cutoutGroup = "storeImg,needPay,cutoutBackgroundType,position,bgColor,enName";
        Values<CutoutBackgroundGroup> cutoutGroupValues = v -> new Object[]{v.storeImg, v.needPay, v.cutoutBackgroundType, v.position, v.bgColor, v.enName};
        cutoutGroupInsertAdapter = inserter("CutoutBackgroundGroup", cutoutGroup, cutoutGroupValues);
        cutoutGroupUpdateAdapter = updater("CutoutBackgroundGroup", cutoutGroup, cutoutGroupValues);
        // Ten own columns plus the nine base ones give CutoutBackground 19 placeholders on insert,
        // with the id at index 20 on update.
        String cutout = "cutoutBackgroundType,position,needPay,progress,downloadState,isHot,cutoutGroupName,thumbHigh,width,height";
        Values<CutoutBackground> cutoutValues = v -> new Object[]{v.cutoutBackgroundType, v.position, v.needPay, v.progress,
                v.downloadState, v.isHot, v.groupNameTag, v.thumbUrlHight, v.width, v.height};
        cutoutBackgroundInsertAdapter = inserter("CutoutBackground", cutout, cutoutValues);
        cutoutBackgroundUpdateAdapter = updater("CutoutBackground", cutout, cutoutValues);

        String stencilGroup = "storeImg,needPay,cutoutStencilType,position,bgColor,enName";
        Values<CutoutStencilGroup> stencilGroupValues = v -> new Object[]{v.storeImg, v.needPay, v.cutoutStencilType, v.position, v.bgColor, v.enName};
        cutoutStencilGroupInsertAdapter = inserter("CutoutStencilGroup", stencilGroup, stencilGroupValues);
        cutoutStencilGroupUpdateAdapter = updater("CutoutStencilGroup", stencilGroup, stencilGroupValues);
        // There are 32 own columns, and stencilValues lists 32 fields in the same order. A missing
        // or extra field would shift every later bind index. With the base columns that makes 41
        // placeholders on insert, with the id at index 42 on update.
        String stencil = "cutoutStencilType,position,needPay,progress,downloadState,isHot,cutoutGroupName,cutoutThumbPath,"
                + "cutoutThumbHigh,cutoutCoverPath,cutoutBackgroundPath,cutoutX,cutoutY,isCutoutTransparent,isBackgroundColor,"
                + "cutoutBackgroundColor,cutoutWidth,cutoutHeight,cutoutScale,cutoutFilterName,cutoutStrokePosition,"
                + "cutoutCoverLocalPath,cutoutBackgroundLocalPath,cutoutCoverName,cutoutBackgroundName,cutoutThumbName,"
                + "cutoutThumbLocalPath,isCutoutCenter,cutoutStrokeColorPosition,cutoutStrokeColor,cutoutRotate,isCutoutShow";
        Values<StencilItem> stencilValues = v -> new Object[]{v.cutoutStencilType, v.position, v.needPay, v.progress,
                v.downloadState, v.hot, v.cutoutStencilGroupName, v.showThumb, v.hdThumb, v.cutoutCoverPath,
                v.cutoutBackgroundPath, v.cutoutX, v.cutoutY, v.cutoutTransparent, v.backgroundColor,
                v.cutoutBackgroundColor, v.cutoutWidth, v.cutoutHeight, v.cutoutScale, v.cutoutFilterName,
                v.cutoutStrokePosition, v.cutoutCoverLocalPath, v.cutoutBackgroundLocalPath, v.cutoutCoverName,
                v.cutoutBackgroundName, v.cutoutThumbName, v.cutoutThumbLocalPath, v.cutoutCenter,
                v.cutoutStrokeColorPosition, v.cutoutStrokeColor, v.cutoutRotate, v.cutoutShow};
        cutoutStencilInsertAdapter = inserter("CutoutStencil", stencil, stencilValues);
        cutoutStencilUpdateAdapter = updater("CutoutStencil", stencil, stencilValues);

        String mosaicGroup = "storeImg,needPay,mosaicType,position,bgColor,enName";
        Values<MosaicGroup> mosaicGroupValues = v -> new Object[]{v.storeImg, v.needPay, v.mosaicType, v.position, v.bgColor, v.enName};
        mosaicGroupInsertionAdapter = inserter("MosaicGroup", mosaicGroup, mosaicGroupValues);
        mosaicGroupUpdateAdapter = updater("MosaicGroup", mosaicGroup, mosaicGroupValues);
        // mosaicId is a column of its own, separate from the row id that updates and lookups match
        // on.
        String mosaic = "mosaicType,position,needPay,progress,downloadState,isHot,mosaicHeightThumb,mosaicId";
        Values<MosaicSticker> mosaicValues = v -> new Object[]{v.mosaicType, v.position, v.needPay, v.progress,
                v.downloadState, v.hot, v.mosaicHeightThumb, v.mosaicId};
        mosaicStickerInsertionAdapter = inserter("Mosaic", mosaic, mosaicValues);
        mosaicStickerUpdateAdapter = updater("Mosaic", mosaic, mosaicValues);

        // Fonts get only an update adapter. The lambda's type is inferred from the field it is
        // assigned to.
        fontUpdateAdapter = updater("Font", "fontType,position,needPay,progress,downloadState,isHot,fontName,shopPosition",
                v -> new Object[]{v.fontType, v.position, v.needPay, v.progress, v.downloadState, v.isHot, v.fontName, v.shopPosition});
    }

    /**
     * Backquotes every name, so "a,b" becomes "`a`,`b`". Both the INSERT column list and the
     * UPDATE SET clause are built from this.
     */
    private static String quoted(String columns) {
        return "`" + columns.replace(",", "`,`") + "`";
    }

    /** Binds a row's own values, then its DownloadEntity values; returns the next index. */
    private static <T extends DownloadEntity> int bindRow(SupportSQLiteStatement stmt, Values<T> values, T value) {
        // Bind indexes start at 1. For Sticker, the five own values take 1 to 5 and the base
        // values take 6 to 14, and 15 is returned as the index of the caller's next parameter.
        int index = 1;
        for (Object column : values.of(value)) {
            bindValue(stmt, index++, column);
        }
        // Must follow BASE_COLUMNS name for name. id is bound here too, so an update writes the
        // row's id back as its own value.
        Object[] base = {value.id, value.fileName, value.downloadPath, value.downloaded, value.localPath,
                value.groupName, value.downloadType, value.thumbPath, value.versionCode};
        for (Object column : base) {
            bindValue(stmt, index++, column);
        }
        return index;
    }

    private static void bindValue(SupportSQLiteStatement stmt, int index, Object value) {
        // Maps Java values to SQLite values: null becomes NULL, a String is stored as text, and a
        // Boolean becomes 1 or 0. Any other value is cast to Number and stored as its long value,
        // so an object that is not a number throws ClassCastException.
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof String) {
            stmt.bindString(index, (String) value);
        } else if (value instanceof Boolean) {
            stmt.bindLong(index, (Boolean) value ? 1 : 0);
        } else {
            stmt.bindLong(index, ((Number) value).longValue());
        }
    }

    private <T extends DownloadEntity> EntityInsertionAdapter<T> inserter(String table, String columns, Values<T> values) {
        // Placeholders are counted from the joined list. Sticker has 14 names, so the loop adds 13
        // ",?" after the first "?", giving 14 in all.
        String all = columns + "," + BASE_COLUMNS;
        StringBuilder placeholders = new StringBuilder("?");
        for (int i = all.split(",").length; i > 1; i--) {
            placeholders.append(",?");
        }
        // OR ABORT makes an existing id fail the statement with a constraint error instead of
        // replacing the row.
        String sql = "INSERT OR ABORT INTO `" + table + "` (" + quoted(all) + ") VALUES (" + placeholders + ")";
        // The anonymous adapter keeps the SQL string, so each call to inserter gives an adapter
        // for one fixed table.
        return new EntityInsertionAdapter<T>(roomDatabase) {
            @Override
            public String createQuery() {
                return sql;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, T value) {
                bindRow(stmt, values, value);
            }
        };
    }

    private <T extends DownloadEntity> EntityDeletionOrUpdateAdapter<T> updater(String table, String columns, Values<T> values) {
        // Turns "`a`,`b`" into "`a` = ?,`b`" and then appends " = ? WHERE `id` = ?". The result
        // has one placeholder per column plus a last one for the row's id.
        String sql = "UPDATE OR ABORT `" + table + "` SET " + quoted(columns + "," + BASE_COLUMNS).replace("`,`", "` = ?,`")
                + " = ? WHERE `id` = ?";
        return new EntityDeletionOrUpdateAdapter<T>(roomDatabase) {
            @Override
            public String createQuery() {
                return sql;
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, T value) {
                // bindRow returns the index just after the last column, which is where the WHERE
                // id placeholder sits: 15 for Sticker, 42 for CutoutStencil.
                stmt.bindLong(bindRow(stmt, values, value), value.id);
            }
        };
    }

    private <T extends DownloadEntity> EntityDeletionOrUpdateAdapter<T> deleter(String table) {
        return new EntityDeletionOrUpdateAdapter<T>(roomDatabase) {
            @Override
            public String createQuery() {
                // Only the id is bound, and a row that does not exist deletes nothing.
                return "DELETE FROM `" + table + "` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, T value) {
                // Deletes match on id alone, and every other field of the bean is ignored.
                stmt.bindLong(1, value.id);
            }
        };
    }

    private void inTransaction(Runnable work) {
        // setTransactionSuccessful is reached only if work returns normally. Any exception makes
        // endTransaction roll back everything work did, and the exception is then passed on.
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            work.run();
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Runs a SELECT with one placeholder and returns every row mapped by reader. The result may be
     * empty but is never null.
     */
    private <T> List<T> query(String sql, Object argument, Reader<T> reader) {
        // Every query takes exactly one argument. A Long is bound as an integer and null as NULL.
        // Anything else is cast to String, so an Integer argument would throw ClassCastException,
        // which is why the type filters pass 2L.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        if (argument instanceof Long) {
            _statement.bindLong(1, (Long) argument);
        } else if (argument == null) {
            // With NULL, a "column = ?" test matches no row in SQL, so a null group name or file
            // name gives an empty list.
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, (String) argument);
        }
        roomDatabase.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(roomDatabase, _statement, false, null);
        try {
            final List<T> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Rows keep the cursor's order, so the ORDER BY in each SQL string decides the
                // list order.
                _result.add(reader.read(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private <T> T queryById(String table, long id, Reader<T> reader) {
        // The id is boxed to a Long, so it is bound as an integer. At most the first row is used,
        // and an id with no row gives null.
        List<T> rows = query("SELECT * FROM `" + table + "` WHERE id = ?", id, reader);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Columns are looked up by name on every call, so a reader works with SELECT * whatever the
     * physical column order is. A missing column throws IllegalArgumentException.
     */
    private static String string(Cursor cursor, String column) {
        return cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    private static long number(Cursor cursor, String column) {
        return cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, column));
    }

    /**
     * bindValue stores booleans as 0 or 1, and any value other than zero reads back as true.
     */
    private static boolean flag(Cursor cursor, String column) {
        return integer(cursor, column) != 0;
    }

    /** Reads the DownloadEntity columns that its constructor does not take. */
    private static <T extends DownloadEntity> T readBase(Cursor cursor, T value) {
        // Each caller reads id, downloadType and fileName into the constructor, so they are not
        // set here. Returning value lets a reader wrap the constructor call in a single
        // expression.
        value.downloadPath = string(cursor, "downloadPath");
        value.downloaded = flag(cursor, "downloaded");
        value.localPath = string(cursor, "localPath");
        value.groupName = string(cursor, "groupName");
        value.thumbPath = string(cursor, "thumbPath");
        value.versionCode = string(cursor, "versionCode");
        return value;
    }

    private static StickerItem readSticker(Cursor c) {
        StickerItem v = readBase(c, new StickerItem(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        // The type column feeds sourceType, the same pairing stickerValues writes. Sticker and
        // StickerGroup read position as a long, while the other tables read it as an int.
        v.sourceType = integer(c, "type");
        v.position = number(c, "position");
        v.lastClickTime = number(c, "lastClickTime");
        v.clickCount = number(c, "clickCount");
        v.isSvg = flag(c, "isSvg");
        return v;
    }

    private static StickerGroup readGroup(Cursor c) {
        // Reads all nine own columns that groupValues writes, so a group written by
        // groupInsertAdapter reads back field for field.
        StickerGroup v = readBase(c, new StickerGroup(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.storeImg = string(c, "storeImg");
        v.needPay = flag(c, "needPay");
        v.sourceType = integer(c, "sourceType");
        v.position = number(c, "position");
        v.bgColor = string(c, "bgColor");
        v.enName = string(c, "enName");
        v.shopPosition = integer(c, "shopPosition");
        v.isLocal = flag(c, "isLocal");
        v.downloadTime = number(c, "downloadTime");
        return v;
    }

    private static BackgroundGroup readBackgroundGroup(Cursor c) {
        // Same shape as the poster, splicing and cutout group readers: storeImg, needPay, the
        // table's own type column, position, bgColor and enName.
        BackgroundGroup v = readBase(c, new BackgroundGroup(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.storeImg = string(c, "storeImg");
        v.needPay = flag(c, "needPay");
        v.showType = integer(c, "showType");
        v.position = integer(c, "position");
        v.bgColor = string(c, "bgColor");
        v.enName = string(c, "enName");
        return v;
    }

    private static BackgroundItem readBackgroundItem(Cursor c) {
        BackgroundItem v = readBase(c, new BackgroundItem(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.freeType = integer(c, "freeType");
        v.position = integer(c, "position");
        v.needPay = flag(c, "needPay");
        v.progress = integer(c, "progress");
        v.downloadState = integer(c, "downloadState");
        v.isHot = flag(c, "isHot");
        return v;
    }

    private static PosterCollageGroup readPosterGroup(Cursor c) {
        PosterCollageGroup v = readBase(c, new PosterCollageGroup(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.storeImg = string(c, "storeImg");
        v.needPay = flag(c, "needPay");
        v.posterType = integer(c, "posterType");
        v.position = integer(c, "position");
        v.bgColor = string(c, "bgColor");
        v.enName = string(c, "enName");
        return v;
    }

    private static PosterCollageSticker readPosterSticker(Cursor c) {
        PosterCollageSticker v = readBase(c, new PosterCollageSticker(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.posterType = integer(c, "posterType");
        v.position = integer(c, "position");
        v.needPay = flag(c, "needPay");
        v.progress = integer(c, "progress");
        v.downloadState = integer(c, "downloadState");
        // The isHot column lands in the field hot, the same field posterValues writes from.
        v.hot = flag(c, "isHot");
        return v;
    }

    private static SplicingCollageGroup readSplicingGroup(Cursor c) {
        SplicingCollageGroup v = readBase(c, new SplicingCollageGroup(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.storeImg = string(c, "storeImg");
        v.needPay = flag(c, "needPay");
        v.splicingType = integer(c, "splicingType");
        v.position = integer(c, "position");
        v.bgColor = string(c, "bgColor");
        v.enName = string(c, "enName");
        return v;
    }

    private static SplicingCollageSticker readSplicingSticker(Cursor c) {
        SplicingCollageSticker v = readBase(c, new SplicingCollageSticker(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.splicingType = integer(c, "splicingType");
        v.position = integer(c, "position");
        v.needPay = flag(c, "needPay");
        v.progress = integer(c, "progress");
        v.downloadState = integer(c, "downloadState");
        v.hot = flag(c, "isHot");
        v.notSvg = flag(c, "isSvg");
        return v;
    }

    private static CutoutBackground readCutoutBackground(Cursor c) {
        CutoutBackground v = readBase(c, new CutoutBackground(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.cutoutBackgroundType = integer(c, "cutoutBackgroundType");
        v.position = integer(c, "position");
        v.needPay = flag(c, "needPay");
        v.progress = integer(c, "progress");
        v.downloadState = integer(c, "downloadState");
        v.isHot = flag(c, "isHot");
        // cutoutGroupName goes to groupNameTag and thumbHigh to thumbUrlHight, the fields
        // cutoutValues writes them from.
        v.groupNameTag = string(c, "cutoutGroupName");
        v.thumbUrlHight = string(c, "thumbHigh");
        v.width = integer(c, "width");
        v.height = integer(c, "height");
        return v;
    }

    private static CutoutBackgroundGroup readCutoutBackgroundGroup(Cursor c) {
        CutoutBackgroundGroup v = readBase(c, new CutoutBackgroundGroup(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.storeImg = string(c, "storeImg");
        v.needPay = flag(c, "needPay");
        v.cutoutBackgroundType = integer(c, "cutoutBackgroundType");
        v.position = integer(c, "position");
        v.bgColor = string(c, "bgColor");
        v.enName = string(c, "enName");
        return v;
    }

    private static CutoutStencilGroup readCutoutStencilGroup(Cursor c) {
        CutoutStencilGroup v = readBase(c, new CutoutStencilGroup(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.storeImg = string(c, "storeImg");
        v.needPay = flag(c, "needPay");
        v.cutoutStencilType = integer(c, "cutoutStencilType");
        v.position = integer(c, "position");
        v.bgColor = string(c, "bgColor");
        v.enName = string(c, "enName");
        return v;
    }

    private static StencilItem readStencil(Cursor c) {
        StencilItem v = readBase(c, new StencilItem(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.cutoutStencilType = integer(c, "cutoutStencilType");
        v.position = integer(c, "position");
        v.needPay = flag(c, "needPay");
        v.progress = integer(c, "progress");
        v.downloadState = integer(c, "downloadState");
        v.hot = flag(c, "isHot");
        // Several columns land in fields with other names: cutoutGroupName in
        // cutoutStencilGroupName, cutoutThumbPath in showThumb, cutoutThumbHigh in hdThumb, and
        // isBackgroundColor in backgroundColor. Each is the field stencilValues writes that column
        // from.
        v.cutoutStencilGroupName = string(c, "cutoutGroupName");
        v.showThumb = string(c, "cutoutThumbPath");
        v.hdThumb = string(c, "cutoutThumbHigh");
        v.cutoutCoverPath = string(c, "cutoutCoverPath");
        v.cutoutBackgroundPath = string(c, "cutoutBackgroundPath");
        v.cutoutX = integer(c, "cutoutX");
        v.cutoutY = integer(c, "cutoutY");
        v.cutoutTransparent = flag(c, "isCutoutTransparent");
        v.backgroundColor = flag(c, "isBackgroundColor");
        v.cutoutBackgroundColor = string(c, "cutoutBackgroundColor");
        v.cutoutWidth = integer(c, "cutoutWidth");
        v.cutoutHeight = integer(c, "cutoutHeight");
        v.cutoutScale = integer(c, "cutoutScale");
        v.cutoutFilterName = string(c, "cutoutFilterName");
        v.cutoutStrokePosition = integer(c, "cutoutStrokePosition");
        v.cutoutCoverLocalPath = string(c, "cutoutCoverLocalPath");
        v.cutoutBackgroundLocalPath = string(c, "cutoutBackgroundLocalPath");
        v.cutoutCoverName = string(c, "cutoutCoverName");
        v.cutoutBackgroundName = string(c, "cutoutBackgroundName");
        v.cutoutThumbName = string(c, "cutoutThumbName");
        v.cutoutThumbLocalPath = string(c, "cutoutThumbLocalPath");
        v.cutoutCenter = flag(c, "isCutoutCenter");
        v.cutoutStrokeColorPosition = integer(c, "cutoutStrokeColorPosition");
        v.cutoutStrokeColor = string(c, "cutoutStrokeColor");
        v.cutoutRotate = integer(c, "cutoutRotate");
        v.cutoutShow = flag(c, "isCutoutShow");
        return v;
    }

    private static MosaicSticker readMosaic(Cursor c) {
        // mosaicHeightThumb and mosaicId come back as mosaicValues wrote them, while the row id
        // stays in the constructor's first argument.
        MosaicSticker v = readBase(c, new MosaicSticker(number(c, "id"), string(c, "downloadType"), string(c, "fileName")));
        v.mosaicType = integer(c, "mosaicType");
        v.position = integer(c, "position");
        v.needPay = flag(c, "needPay");
        v.progress = integer(c, "progress");
        v.downloadState = integer(c, "downloadState");
        v.hot = flag(c, "isHot");
        v.mosaicHeightThumb = string(c, "mosaicHeightThumb");
        v.mosaicId = integer(c, "mosaicId");
        return v;
    }

    // Stickers and their groups.

    public StickerItem getStickerById(long id) {
        // Gives null when no Sticker row has this id.
        return queryById("Sticker", id, StickerDatabase::readSticker);
    }

    public List<StickerItem> getStickers(String groupName) {
        // Returns the rows whose groupName equals the argument, by ascending position. SQL leaves
        // the order among equal positions unspecified.
        return query("SELECT * FROM Sticker WHERE groupName = ? ORDER BY position", groupName, StickerDatabase::readSticker);
    }

    public void updateSticker(StickerItem sticker) {
        // handle updates one row by id. If no row matches, nothing changes and no error is raised.
        inTransaction(() -> stickerUpdateAdapter.handle(sticker));
    }

    public void updateStickers(List<StickerItem> stickers) {
        // One transaction covers the whole list, so a failure on any sticker leaves none of them
        // updated.
        inTransaction(() -> stickerUpdateAdapter.handleMultiple(stickers));
    }

    public StickerGroup getGroupById(long id) {
        // Null when no group has this id.
        return queryById("StickerGroup", id, StickerDatabase::readGroup);
    }

    /** The sticker shop's groups, in shop order. */
    public List<StickerGroup> getGroups() {
        // Only groups whose downloadType is "sticker" are listed; rows of other download types in
        // StickerGroup are left out.
        return query("SELECT * FROM StickerGroup WHERE downloadType = ? ORDER BY shopPosition", "sticker", StickerDatabase::readGroup);
    }

    /** A group's name is its fileName. */
    public StickerGroup getGroupByName(String name) {
        // Nothing here keeps fileName unique. If several rows match, the first one the cursor
        // returns is used, and without ORDER BY SQL gives no fixed order.
        List<StickerGroup> rows = query("SELECT * FROM StickerGroup WHERE fileName = ?", name, StickerDatabase::readGroup);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void insertGroups(List<StickerGroup> groups) {
        // An id that is already present aborts the insert, and the transaction then rolls back the
        // whole list. A caller falling back to updateGroups must therefore send every group again.
        inTransaction(() -> groupInsertAdapter.insert(groups));
    }

    public void updateGroups(List<StickerGroup> groups) {
        // Updates go by id, and a group that has no row yet is skipped without an error.
        inTransaction(() -> groupUpdateAdapter.handleMultiple(groups));
    }

    // Free-collage backgrounds.

    public BackgroundGroup getBackgroundGroup(long id) {
        return queryById("FreeGroup", id, StickerDatabase::readBackgroundGroup);
    }

    public void insertBackgroundGroups(List<BackgroundGroup> groups) {
        // Same all-or-nothing insert as insertGroups.
        inTransaction(() -> backgroundGroupInsertAdapter.insert(groups));
    }

    public void updateBackgroundGroups(List<BackgroundGroup> groups) {
        inTransaction(() -> backgroundGroupUpdateAdapter.handleMultiple(groups));
    }

    public BackgroundItem getBackgroundItem(long id) {
        return queryById("FreeSticker", id, StickerDatabase::readBackgroundItem);
    }

    public void insertBackgroundItem(BackgroundItem item) {
        // A single insert still runs in a transaction, and an existing id makes it throw.
        inTransaction(() -> backgroundItemInsertAdapter.insert(item));
    }

    public void updateBackgroundItem(BackgroundItem item) {
        inTransaction(() -> backgroundItemUpdateAdapter.handle(item));
    }

    /** The free-collage backgrounds of every group, in shop order. */
    public List<BackgroundItem> getBackgroundItems() {
        // Filtered by downloadType, not by group: every free_background row comes back in one list
        // ordered by position.
        return query("SELECT * FROM FreeSticker WHERE downloadType = ? ORDER BY position", "free_background", StickerDatabase::readBackgroundItem);
    }

    public void updateBackgroundItems(List<BackgroundItem> items) {
        inTransaction(() -> backgroundItemUpdateAdapter.handleMultiple(items));
    }

    // Poster collages.

    public PosterCollageGroup getPosterCollageGroup(long id) {
        return queryById("PosterGroup", id, StickerDatabase::readPosterGroup);
    }

    public List<PosterCollageGroup> getPosterCollageGroups() {
        // Only groups with downloadType poster_cover, by position.
        return query("SELECT * FROM PosterGroup WHERE downloadType = ? ORDER BY position", "poster_cover", StickerDatabase::readPosterGroup);
    }

    public List<PosterCollageSticker> getPosterCollageStickers(String groupName) {
        return query("SELECT * FROM PosterSticker WHERE groupName = ? ORDER BY position", groupName, StickerDatabase::readPosterSticker);
    }

    public void insertPosterCollageGroups(List<PosterCollageGroup> groups) {
        inTransaction(() -> posterGroupInsertAdapter.insert(groups));
    }

    public void updatePosterCollageGroups(List<PosterCollageGroup> groups) {
        inTransaction(() -> posterGroupUpdateAdapter.handleMultiple(groups));
    }

    public PosterCollageSticker getPosterCollageSticker(long id) {
        return queryById("PosterSticker", id, StickerDatabase::readPosterSticker);
    }

    public void insertPosterCollageSticker(PosterCollageSticker sticker) {
        inTransaction(() -> posterStickerInsertAdapter.insert(sticker));
    }

    public void updatePosterCollageSticker(PosterCollageSticker sticker) {
        inTransaction(() -> posterStickerUpdateAdapter.handle(sticker));
    }

    public void updatePosterCollageStickers(List<PosterCollageSticker> stickers) {
        inTransaction(() -> posterStickerUpdateAdapter.handleMultiple(stickers));
    }

    // Splicing collages.

    public SplicingCollageGroup getSplicingCollageGroup(long id) {
        return queryById("SplicingGroup", id, StickerDatabase::readSplicingGroup);
    }

    public List<SplicingCollageSticker> getSplicingCollageStickers(String groupName) {
        return query("SELECT * FROM SplicingSticker WHERE groupName = ? ORDER BY position", groupName, StickerDatabase::readSplicingSticker);
    }

    public void insertSplicingCollageGroups(List<SplicingCollageGroup> groups) {
        // Same all-or-nothing batch insert as insertGroups: one existing id aborts it and rolls
        // back every group in the list.
        inTransaction(() -> splicingGroupInsertAdapter.insert(groups));
    }

    public void updateSplicingCollageGroups(List<SplicingCollageGroup> groups) {
        inTransaction(() -> splicingGroupUpdateAdapter.handleMultiple(groups));
    }

    public SplicingCollageSticker getSplicingCollageSticker(long id) {
        return queryById("SplicingSticker", id, StickerDatabase::readSplicingSticker);
    }

    public void insertSplicingCollageSticker(SplicingCollageSticker sticker) {
        inTransaction(() -> splicingStickerInsertAdapter.insert(sticker));
    }

    public void updateSplicingCollageSticker(SplicingCollageSticker sticker) {
        inTransaction(() -> splicingStickerUpdateAdapter.handle(sticker));
    }

    public void updateSplicingCollageStickers(List<SplicingCollageSticker> stickers) {
        inTransaction(() -> splicingStickerUpdateAdapter.handleMultiple(stickers));
    }

    // Cutout backgrounds, cutout stencils, mosaics and fonts (their groups are read and written by the
    // parser workers through the adapters).

    public CutoutBackground getCutoutBackgroundById(long id) {
        return queryById("CutoutBackground", id, StickerDatabase::readCutoutBackground);
    }

    public void updateCutoutBackground(CutoutBackground background) {
        // Rewrites every column of the row with this background's id, the download fields
        // included.
        inTransaction(() -> cutoutBackgroundUpdateAdapter.handle(background));
    }

    public StencilItem getCutoutStencil(long id) {
        return queryById("CutoutStencil", id, StickerDatabase::readStencil);
    }

    public void updateCutoutStencil(StencilItem stencil) {
        inTransaction(() -> cutoutStencilUpdateAdapter.handle(stencil));
    }

    // The cutout shop's lists: groups in shop order (a group's name is its fileName), a group's items,
    // the downloaded items (type 2) and one item by its fileName.

    public List<CutoutBackgroundGroup> getCutoutBackgroundGroups() {
        // The filter strings are downloadType values, so rows of another download type in the same
        // table are not returned.
        return query("SELECT * FROM CutoutBackgroundGroup WHERE downloadType = ? ORDER BY position", "cutout_background",
                StickerDatabase::readCutoutBackgroundGroup);
    }

    public List<CutoutStencilGroup> getCutoutStencilGroups() {
        // Stencil groups are the rows with downloadType cutout_stencil, by position.
        return query("SELECT * FROM CutoutStencilGroup WHERE downloadType = ? ORDER BY position", "cutout_stencil",
                StickerDatabase::readCutoutStencilGroup);
    }

    public List<CutoutBackground> getCutoutBackgrounds(String groupName) {
        return query("SELECT * FROM CutoutBackground WHERE groupName = ? ORDER BY position", groupName, StickerDatabase::readCutoutBackground);
    }

    public List<StencilItem> getCutoutStencils(String groupName) {
        return query("SELECT * FROM CutoutStencil WHERE groupName = ? ORDER BY position", groupName, StickerDatabase::readStencil);
    }

    public List<CutoutBackground> getDownloadedCutoutBackgrounds() {
        // 2L must stay a long, because query binds only a Long, null or a String.
        return query("SELECT * FROM CutoutBackground WHERE cutoutBackgroundType = ? ORDER BY position", 2L, StickerDatabase::readCutoutBackground);
    }

    public List<StencilItem> getDownloadedCutoutStencils() {
        // Same type-2 filter, applied to cutoutStencilType.
        return query("SELECT * FROM CutoutStencil WHERE cutoutStencilType = ? ORDER BY position", 2L, StickerDatabase::readStencil);
    }

    public CutoutBackground getCutoutBackgroundByFileName(String fileName) {
        // If several rows share the file name, the first row the cursor yields is returned; no
        // match gives null.
        List<CutoutBackground> rows = query("SELECT * FROM CutoutBackground WHERE fileName = ?", fileName, StickerDatabase::readCutoutBackground);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public StencilItem getCutoutStencilByFileName(String fileName) {
        // Same first-match rule as getCutoutBackgroundByFileName.
        List<StencilItem> rows = query("SELECT * FROM CutoutStencil WHERE fileName = ?", fileName, StickerDatabase::readStencil);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public MosaicSticker getMosaicSticker(long id) {
        return queryById("Mosaic", id, StickerDatabase::readMosaic);
    }

    public void updateMosaicSticker(MosaicSticker sticker) {
        // Matched on the row id, not on mosaicId.
        inTransaction(() -> mosaicStickerUpdateAdapter.handle(sticker));
    }

    public void updateFont(FontEntity font) {
        // Fonts have no insert or delete here, so a font that has no row yet is not added by this
        // update.
        inTransaction(() -> fontUpdateAdapter.handle(font));
    }
}
