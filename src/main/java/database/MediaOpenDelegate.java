/*
 * Creates, drops and validates the seven media tables from one shared table description. TABLES
 * and COLUMNS are parallel arrays. createTable turns entry i into a CREATE statement, and
 * createAllTables runs it for every index. onValidateSchema turns the same entry into a Room
 * TableInfo and compares it with what SQLite reports, and MediaMigration calls createTable with an
 * index to add one table per version step. The create, open and destructive-migration hooks pass
 * on to the database's registered callbacks.
 */
package database;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvaro.photos.gallery.data.db.AppMediaDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's open delegate for AppMediaDatabase (version 6): its seven tables, in the order the database lists
 * them. The media tables take MediaStore's columns, as the beans' PROJECTION and toContentValues name them;
 * the featured ones add featureLabel. One list of columns per table gives both the CREATE statement and the
 * schema that opening checks; INTEGER and REAL columns hold the beans' numbers, so they are NOT NULL.
 */
public final class MediaOpenDelegate extends RoomOpenHelper.Delegate {
    /**
     * Written into room_master_table when the tables are created. It must stay equal to the
     * identity hash the open helper is built with, or Room refuses the existing file.
     */
    private static final String IDENTITY_HASH = "16b32a00c6b6d37bed576c82285cd8d5";

    private static final String[] IMAGE_COLUMNS = {"_id INTEGER", "title TEXT", "_display_name TEXT", "mime_type TEXT",
            "bucket_id INTEGER", "bucket_display_name TEXT", "datetaken INTEGER", "date_added INTEGER",
            "date_modified INTEGER", "width INTEGER", "height INTEGER", "orientation INTEGER", "_size INTEGER",
            "_data TEXT", "latitude REAL", "longitude REAL"};

    private static final String[] VIDEO_COLUMNS = {"_id INTEGER", "title TEXT", "_display_name TEXT", "mime_type TEXT",
            "bucket_id INTEGER", "bucket_display_name TEXT", "datetaken INTEGER", "date_added INTEGER",
            "date_modified INTEGER", "width INTEGER", "height INTEGER", "resolution TEXT", "duration INTEGER",
            "_size INTEGER", "_data TEXT", "latitude REAL", "longitude REAL"};

    /**
     * Order matters here. MediaMigration step caseId creates TABLES[caseId + 2], and
     * onValidateSchema names table 6 after AlbumItem.
     */
    private static final String[] TABLES = {"ImageItem", "VideoItem", "FeaturedImageItem", "FeaturedVideoItem",
            "CacheImageItem", "CacheVideoItem", "TopAlbum"};

    /** Per table of TABLES; the first column is the primary key. */
    private static final String[][] COLUMNS = {IMAGE_COLUMNS, VIDEO_COLUMNS, withFeatureLabel(IMAGE_COLUMNS),
            withFeatureLabel(VIDEO_COLUMNS), IMAGE_COLUMNS, VIDEO_COLUMNS,
            {"bucket_id INTEGER", "bucket_display_name TEXT", "folder_path TEXT"}};

    private final AppMediaDatabase_Impl database;

    public MediaOpenDelegate(AppMediaDatabase_Impl database) {
        super(6);
        this.database = database;
    }

    private static String[] withFeatureLabel(String[] columns) {
        // Copies into a new array one entry longer, so the shared IMAGE_COLUMNS and VIDEO_COLUMNS
        // stay untouched; 16 image columns become 17.
        String[] result = Arrays.copyOf(columns, columns.length + 1);
        result[columns.length] = "featureLabel TEXT";
        return result;
    }

    /** The CREATE statement of TABLES[table]. */
    static String createTable(int table) {
        // Each entry is split at the space into name and type. TEXT columns stay nullable and all
        // others get NOT NULL. For table 6 this gives: CREATE TABLE IF NOT EXISTS `TopAlbum`
        // (`bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `folder_path` TEXT, PRIMARY
        // KEY(`bucket_id`)).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(TABLES[table]).append("` (");
        for (String column : COLUMNS[table]) {
            String[] nameAndType = column.split(" ");
            sql.append('`').append(nameAndType[0]).append("` ").append(nameAndType[1])
                    .append(nameAndType[1].equals("TEXT") ? ", " : " NOT NULL, ");
        }
        // The comma the loop leaves after the last column separates it from PRIMARY KEY. The key
        // column is the first entry's name.
        return sql.append("PRIMARY KEY(`").append(COLUMNS[table][0].split(" ")[0]).append("`))").toString();
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase _db) {
        for (int i = 0; i < TABLES.length; i++) {
            _db.execSQL(createTable(i));
        }
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is Room's fixed key for the identity row, and INSERT OR REPLACE keeps that row
        // single.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String table : TABLES) {
            // The callbacks hear about the destructive migration only after every table has been
            // dropped.
            _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        for (RoomDatabase.Callback callback : database.openCallbacks()) {
            callback.onDestructiveMigration(_db);
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase _db) {
        for (RoomDatabase.Callback callback : database.openCallbacks()) {
            callback.onCreate(_db);
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase _db) {
        database.onDatabaseOpened(_db);
        for (RoomDatabase.Callback callback : database.openCallbacks()) {
            callback.onOpen(_db);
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
        for (int i = 0; i < TABLES.length; i++) {
            HashMap<String, TableInfo.Column> _columns = new HashMap<>(COLUMNS[i].length);
            for (int c = 0; c < COLUMNS[i].length; c++) {
                // Column 0 gets primary-key position 1 and all others get 0. notNull follows the
                // same TEXT rule as createTable, so the expected schema agrees with the CREATE
                // statement.
                String[] nameAndType = COLUMNS[i][c].split(" ");
                _columns.put(nameAndType[0], new TableInfo.Column(nameAndType[0], nameAndType[1],
                        !nameAndType[1].equals("TEXT"), c == 0 ? 1 : 0, null, TableInfo.CREATED_FROM_ENTITY));
            }
            // No foreign keys and no indices are expected for any table.
            TableInfo _info = new TableInfo(TABLES[i], _columns, new HashSet<>(0), new HashSet<>(0));
            TableInfo _existing = TableInfo.read(_db, TABLES[i]);
            // The first table that does not match stops the check. Its expected and found schemas
            // go into the message, with the bean named after the table except for table 6.
            if (!_info.equals(_existing)) {
                return new RoomOpenHelper.ValidationResult(false, TABLES[i] + "(com.fenvaro.photos.gallery.data.bean."
                        + (i == 6 ? "AlbumItem" : TABLES[i]) + ").\n Expected:\n" + _info + "\n Found:\n" + _existing);
            }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
