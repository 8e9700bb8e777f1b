/*
 * Builds and checks the schema of sticker.db from one set of strings. TABLES holds one CREATE
 * statement per table, and table() adds the shared BASE columns to each one. Creating, dropping,
 * clearing, invalidation tracking and schema validation all loop over those same strings. nameOf
 * pulls the table name out of each statement, and expected() parses the column definitions into
 * the TableInfo that validation compares against. createOpenHelper connects a version 1
 * RoomOpenHelper delegate to the configuration, and getStickerDatabase creates the DAO lazily,
 * only once per database instance.
 */
package database;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Room's implementation of StickerRoomDatabase, kept by hand like AppDatabase_Impl. Every table ends with
 * the DownloadEntity columns, keyed by id; the columns before them are the ones that the DAO's and the
 * workers' cursor reads name.
 */
public final class StickerRoomDatabase_Impl extends StickerRoomDatabase {
    /**
     * Written into room_master_table when the tables are created and passed to RoomOpenHelper,
     * which compares it with the stored hash (or with the legacy hash given beside it) when the
     * database is opened.
     */
    private static final String IDENTITY_HASH = "5d1e0a6f2b9c4e7a8f3b6c1d0e9a7b42";

    /**
     * The shared tail of every table: table() puts it after the table's own columns, so `id` is
     * the primary key of each table.
     */
    private static final String BASE = "`id` INTEGER NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, "
            + "`localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, PRIMARY KEY(`id`)";

    /**
     * The %s is the table's own type column, filled in with String.format. For example, FreeGroup
     * gets `showType` INTEGER NOT NULL as its third column.
     */
    private static final String GROUP = "`storeImg` TEXT, `needPay` INTEGER NOT NULL, `%s` INTEGER NOT NULL, "
            + "`position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT";

    /**
     * Same scheme as GROUP, for the item tables. The first column is the table's type column.
     */
    private static final String ITEM = "`%s` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, "
            + "`progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL";

    /**
     * The single list behind creation, drop, clear, invalidation and validation. A table added
     * here reaches all five at once. Each entry must keep the shapes "EXISTS `Name`" and "`column`
     * TYPE" that TABLE_NAME and COLUMN parse; otherwise nameOf and expected() read the wrong names
     * or columns.
     */
    static final String[] TABLES = {
            table("Sticker", "`type` INTEGER NOT NULL, `position` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, "
                    + "`clickCount` INTEGER NOT NULL, `isSvg` INTEGER NOT NULL"),
            table("StickerGroup", String.format(GROUP, "sourceType") + ", `shopPosition` INTEGER NOT NULL, "
                    + "`isLocal` INTEGER NOT NULL, `downloadTime` INTEGER NOT NULL"),
            table("FreeGroup", String.format(GROUP, "showType")),
            table("FreeSticker", String.format(ITEM, "freeType")),
            table("PosterGroup", String.format(GROUP, "posterType")),
            table("PosterSticker", String.format(ITEM, "posterType")),
            table("SplicingGroup", String.format(GROUP, "splicingType")),
            table("SplicingSticker", String.format(ITEM, "splicingType") + ", `isSvg` INTEGER NOT NULL"),
            table("CutoutBackgroundGroup", String.format(GROUP, "cutoutBackgroundType")),
            table("CutoutBackground", String.format(ITEM, "cutoutBackgroundType") + ", `cutoutGroupName` TEXT, "
                    + "`thumbHigh` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL"),
            table("CutoutStencilGroup", String.format(GROUP, "cutoutStencilType")),
            table("CutoutStencil", String.format(ITEM, "cutoutStencilType") + ", `cutoutGroupName` TEXT, "
                    + "`cutoutThumbPath` TEXT, `cutoutThumbHigh` TEXT, `cutoutCoverPath` TEXT, `cutoutBackgroundPath` TEXT, "
                    + "`cutoutX` INTEGER NOT NULL, `cutoutY` INTEGER NOT NULL, `isCutoutTransparent` INTEGER NOT NULL, "
                    + "`isBackgroundColor` INTEGER NOT NULL, `cutoutBackgroundColor` TEXT, `cutoutWidth` INTEGER NOT NULL, "
                    + "`cutoutHeight` INTEGER NOT NULL, `cutoutScale` INTEGER NOT NULL, `cutoutFilterName` TEXT, "
                    + "`cutoutStrokePosition` INTEGER NOT NULL, `cutoutCoverLocalPath` TEXT, `cutoutBackgroundLocalPath` TEXT, "
                    + "`cutoutCoverName` TEXT, `cutoutBackgroundName` TEXT, `cutoutThumbName` TEXT, `cutoutThumbLocalPath` TEXT, "
                    + "`isCutoutCenter` INTEGER NOT NULL, `cutoutStrokeColorPosition` INTEGER NOT NULL, `cutoutStrokeColor` TEXT, "
                    + "`cutoutRotate` INTEGER NOT NULL, `isCutoutShow` INTEGER NOT NULL"),
            table("MosaicGroup", String.format(GROUP, "mosaicType")),
            table("Mosaic", String.format(ITEM, "mosaicType") + ", `mosaicHeightThumb` TEXT, `mosaicId` INTEGER NOT NULL"),
            table("Font", String.format(ITEM, "fontType") + ", `fontName` TEXT, `shopPosition` INTEGER NOT NULL"),
    };

    /**
     * Only the table name follows "EXISTS " directly, so the first match is always the table name,
     * never a column.
     */
    private static final Pattern TABLE_NAME = Pattern.compile("EXISTS `(\\w+)`");

    /**
     * Group 3 is present only for NOT NULL columns. The table name and the PRIMARY KEY(`id`)
     * clause never match, because no type follows their closing backquote directly.
     */
    private static final Pattern COLUMN = Pattern.compile("`(\\w+)` (INTEGER|TEXT)( NOT NULL)?");

    /**
     * Volatile, so the unlocked first read in getStickerDatabase sees a fully built DAO.
     */
    private volatile StickerDatabase stickerDatabase;

    /**
     * For example, table("FreeGroup", g) gives "CREATE TABLE IF NOT EXISTS `FreeGroup` (" + g + ",
     * `id` INTEGER NOT NULL, ..., PRIMARY KEY(`id`))".
     */
    private static String table(String name, String columns) {
        return "CREATE TABLE IF NOT EXISTS `" + name + "` (" + columns + ", " + BASE + ")";
    }

    /**
     * Takes group 1 of the first match. That name is used for DROP, DELETE, the invalidation
     * tracker and TableInfo.read.
     */
    private static String nameOf(String createTable) {
        Matcher matcher = TABLE_NAME.matcher(createTable);
        matcher.find();
        return matcher.group(1);
    }

    /** The table that a CREATE statement above describes, as TableInfo.read reports it. */
    private static TableInfo expected(String createTable) {
        // Each column becomes a Column with notNull taken from group 3. Its primary-key position
        // is 1 only for `id`, matching the single-column key in BASE, and it has no default value.
        // For example, "`downloaded` INTEGER NOT NULL" becomes Column("downloaded", "INTEGER",
        // true, 0, null, ...). No foreign keys or indices are declared, so both sets are empty.
        HashMap<String, TableInfo.Column> _columns = new HashMap<>();
        Matcher column = COLUMN.matcher(createTable);
        while (column.find()) {
            String name = column.group(1);
            _columns.put(name, new TableInfo.Column(name, column.group(2), column.group(3) != null,
                    name.equals("id") ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        return new TableInfo(nameOf(createTable), _columns, new HashSet<>(0), new HashSet<>(0));
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 has no migrations here. The second hash passed beside IDENTITY_HASH is the
        // legacy one that RoomOpenHelper also accepts.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name)
                .callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
                    // Creates every table in TABLES order, then the master table, whose row 42
                    // records the identity hash.
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        for (String createTable : TABLES) {
                            _db.execSQL(createTable);
                        }
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
                    }

                    // Drops the tables by the names nameOf extracts, then tells each registered
                    // callback about the destructive migration.
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        for (String createTable : TABLES) {
                            _db.execSQL("DROP TABLE IF EXISTS `" + nameOf(createTable) + "`");
                        }
                        if (StickerRoomDatabase_Impl.this.mCallbacks != null) {
                            for (RoomDatabase.Callback callback : StickerRoomDatabase_Impl.this.mCallbacks) {
                                callback.onDestructiveMigration(_db);
                            }
                        }
                    }

                    public void onCreate(SupportSQLiteDatabase _db) {
                        if (StickerRoomDatabase_Impl.this.mCallbacks != null) {
                            for (RoomDatabase.Callback callback : StickerRoomDatabase_Impl.this.mCallbacks) {
                                callback.onCreate(_db);
                            }
                        }
                    }

                    public void onOpen(SupportSQLiteDatabase _db) {
                        // mDatabase is set before the invalidation tracker is initialised and
                        // before the callbacks run, so both work on the database just opened.
                        StickerRoomDatabase_Impl.this.mDatabase = _db;
                        StickerRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
                        if (StickerRoomDatabase_Impl.this.mCallbacks != null) {
                            for (RoomDatabase.Callback callback : StickerRoomDatabase_Impl.this.mCallbacks) {
                                callback.onOpen(_db);
                            }
                        }
                    }

                    public void onPostMigrate(SupportSQLiteDatabase _db) {
                    }

                    public void onPreMigrate(SupportSQLiteDatabase _db) {
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    // Compares each table's expected TableInfo with what the database reports and
                    // stops at the first mismatch, so only that one table appears in the message,
                    // with both versions.
                    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                        for (String createTable : TABLES) {
                            TableInfo _info = expected(createTable);
                            TableInfo _existing = TableInfo.read(_db, _info.name);
                            if (!_info.equals(_existing)) {
                                return new RoomOpenHelper.ValidationResult(false, _info.name + ".\n Expected:\n" + _info + "\n Found:\n" + _existing);
                            }
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, IDENTITY_HASH, "b8a41f0c6d2e95374c1a0f8e2d6b3c95"))
                .build());
    }

    @Override
    public void clearAllTables() {
        // All DELETEs run in one transaction. If any statement throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every table.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            for (String createTable : TABLES) {
                _db.execSQL("DELETE FROM `" + nameOf(createTable) + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The tracker watches exactly the tables in TABLES; there are no views or shadow tables.
        String[] _tables = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            _tables[i] = nameOf(TABLES[i]);
        }
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<String, Set<String>>(0), _tables);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Registers StickerDatabase with an empty list, meaning the DAO needs no type converters.
        _typeConvertersMap.put(StickerDatabase.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // Returns an empty list: there are no auto-migrations.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public StickerDatabase getStickerDatabase() {
        // Double-checked locking: later calls return without taking the lock, while the
        // synchronized block makes sure only one StickerDatabase is ever created.
        if (this.stickerDatabase != null) {
            return this.stickerDatabase;
        }
        synchronized (this) {
            if (this.stickerDatabase == null) {
                this.stickerDatabase = new StickerDatabase(this);
            }
        }
        return this.stickerDatabase;
    }
}
