/*
 * Stores the gallery's scanned photos and videos in the Room tables ImageItem and VideoItem and
 * reloads them. Each insert adapter binds a bean into an INSERT OR REPLACE: bindMedia binds the
 * eleven shared columns and the rest are bound by hand. Each read walks a cursor, builds the bean
 * from _id and fills it through readMedia plus the columns only that table has. Every write runs
 * in its own transaction on the one RoomDatabase, and every read and write first asserts that no
 * suspending transaction is open. Binding and reading must mirror each other column for column, or
 * a reload puts values into the wrong fields.
 */
package database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of MediaDao, kept by hand like AppMediaDatabase_Impl. The columns are MediaStore's;
 * each is bound from and read into the bean field that the beans' toContentValues writes it from (title from
 * mimeType, mime_type from location, _size from orientation, an image's orientation from orientation2).
 */
public final class MediaDao_Impl implements MediaDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ImageItem> __insertionAdapterOfImageItem;

    private final EntityInsertionAdapter<VideoItem> __insertionAdapterOfVideoItem;

    private final SharedSQLiteStatement __preparedStmtOfDeleteImages;

    private final SharedSQLiteStatement __preparedStmtOfDeleteVideos;

    /**
     * Every adapter and statement is built once here, and Room reuses its SQL. The column list in
     * each createQuery must therefore keep the same order as the bind indexes used for it.
     */
    public MediaDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfImageItem = new EntityInsertionAdapter<ImageItem>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row whose _id already exists is replaced, so inserting
                // a rescanned item updates it instead of failing.
                return "INSERT OR REPLACE INTO `ImageItem` (`_id`,`title`,`_display_name`,`mime_type`,`bucket_id`,`bucket_display_name`,`datetaken`,`date_added`,`date_modified`,`width`,`height`,`orientation`,`_size`,`_data`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImageItem value) {
                bindMedia(stmt, value.getMediaId(), value.getMimeType(), value.getDisplayName(), value.getLocation(),
                        value.getBucketId(), value.getBucketName(), value.getTakenTime(), value.getAddedTime(),
                        value.modifiedTime, value.getWidth(), value.getHeight());
                // Column 12 (orientation) gets orientation2 and column 13 (_size) gets
                // orientation. getImages reads both back into the same two fields.
                stmt.bindLong(12, value.getOrientation2());
                stmt.bindLong(13, value.getOrientation());
                bindString(stmt, 14, value.getPath());
                stmt.bindDouble(15, value.getLatitude());
                stmt.bindDouble(16, value.getLongitude());
            }
        };
        this.__insertionAdapterOfVideoItem = new EntityInsertionAdapter<VideoItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `VideoItem` (`_id`,`title`,`_display_name`,`mime_type`,`bucket_id`,`bucket_display_name`,`datetaken`,`date_added`,`date_modified`,`width`,`height`,`resolution`,`duration`,`_size`,`_data`,`latitude`,`longitude`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoItem value) {
                bindMedia(stmt, value.getMediaId(), value.getMimeType(), value.getDisplayName(), value.getLocation(),
                        value.getBucketId(), value.getBucketName(), value.dateTaken, value.dateAdded,
                        value.getDateModified(), value.getWidth(), value.getHeight());
                // Videos add resolution and duration at 12 and 13. This moves _size, _data,
                // latitude and longitude one place later than for images, to 14 through 17.
                bindString(stmt, 12, value.getResolution());
                stmt.bindLong(13, value.getDuration());
                stmt.bindLong(14, value.getOrientation());
                bindString(stmt, 15, value.getPath());
                stmt.bindDouble(16, value.getLatitude());
                stmt.bindDouble(17, value.getLongitude());
            }
        };
        // A DELETE with no WHERE empties the table. The shared statement is compiled once and
        // handed out through acquire and release.
        this.__preparedStmtOfDeleteImages = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM ImageItem";
            }
        };
        this.__preparedStmtOfDeleteVideos = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM VideoItem";
            }
        };
    }

    /** Binds the first 11 columns, which images and videos share. */
    private static void bindMedia(SupportSQLiteStatement stmt, int id, String title, String displayName, String mimeType,
            int bucketId, String bucketName, long dateTaken, long dateAdded, long dateModified, int width, int height) {
        // Index 1 is _id, the primary key that decides which row INSERT OR REPLACE overwrites.
        stmt.bindLong(1, id);
        bindString(stmt, 2, title);
        bindString(stmt, 3, displayName);
        bindString(stmt, 4, mimeType);
        stmt.bindLong(5, bucketId);
        bindString(stmt, 6, bucketName);
        stmt.bindLong(7, dateTaken);
        stmt.bindLong(8, dateAdded);
        stmt.bindLong(9, dateModified);
        stmt.bindLong(10, width);
        stmt.bindLong(11, height);
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        // The Android statement rejects a null string, so a null field is bound as SQL NULL
        // instead.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public void insertImages(List<ImageItem> images) {
        __db.assertNotSuspendingTransaction();
        // The whole list goes in one transaction. If any row throws, endTransaction runs without
        // setTransactionSuccessful, so none of the list is kept. An empty list commits nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfImageItem.insert(images);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertVideos(List<VideoItem> videos) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfVideoItem.insert(videos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteImages() {
        execute(__preparedStmtOfDeleteImages);
    }

    @Override
    public void deleteVideos() {
        execute(__preparedStmtOfDeleteVideos);
    }

    private void execute(SharedSQLiteStatement statement) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins. It is released only after
        // endTransaction, in finally, so it returns to the shared slot even when the delete
        // throws.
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
    public List<ImageItem> getImages() {
        // Rows come newest first by datetaken. The query takes no arguments, so the pooled
        // RoomSQLiteQuery is acquired with 0 and released in finally after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ImageItem ORDER BY datetaken DESC", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once per query, not once per row. A missing column
            // throws IllegalArgumentException before any row is read.
            final int[] _cursorIndexesOfMedia = mediaColumnIndexes(_cursor);
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            // The orientation column goes into orientation2, mirroring the insert, while readMedia
            // fills orientation from _size.
            final int _cursorIndexOfOrientation2 = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
            // The list is sized from getCount, so an empty table gives an empty list and never
            // null.
            final List<ImageItem> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The id goes to the constructor, and readMedia fills the other shared columns.
                final ImageItem _item = new ImageItem(_cursor.getInt(_cursorIndexesOfMedia[0]));
                readMedia(_cursor, _cursorIndexesOfMedia, _item);
                _item.modifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _item.setOrientation2(_cursor.getInt(_cursorIndexOfOrientation2));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<VideoItem> getVideos() {
        // Same flow as getImages, except that resolution and duration are read where images read
        // orientation.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VideoItem ORDER BY datetaken DESC", 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int[] _cursorIndexesOfMedia = mediaColumnIndexes(_cursor);
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final List<VideoItem> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VideoItem _item = new VideoItem(_cursor.getInt(_cursorIndexesOfMedia[0]));
                readMedia(_cursor, _cursorIndexesOfMedia, _item);
                _item.setDateModified(_cursor.getLong(_cursorIndexOfDateModified));
                _item.setResolution(_cursor.getString(_cursorIndexOfResolution));
                _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * readMedia reads by position in this array, so index 10 is _size and 13 is longitude.
     * Inserting a name here shifts every later index readMedia uses.
     */
    private static final String[] MEDIA_COLUMNS = {"_id", "title", "_display_name", "mime_type", "bucket_id",
            "bucket_display_name", "datetaken", "date_added", "width", "height", "_size", "_data", "latitude", "longitude"};

    /** The indexes of the columns that images and videos share (date_modified goes to different fields). */
    private static int[] mediaColumnIndexes(Cursor cursor) {
        final int[] indexes = new int[MEDIA_COLUMNS.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = CursorUtil.getColumnIndexOrThrow(cursor, MEDIA_COLUMNS[i]);
        }
        return indexes;
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved it with moveToNext. A
     * NULL text column comes back as null.
     */
    private static void readMedia(Cursor cursor, int[] indexes, MediaItem item) {
        // Reading title into mimeType and mime_type into location undoes the swap the binders
        // make.
        item.setMimeType(cursor.getString(indexes[1]));
        item.setDisplayName(cursor.getString(indexes[2]));
        item.setLocation(cursor.getString(indexes[3]));
        item.setBucketId(cursor.getInt(indexes[4]));
        item.setBucketName(cursor.getString(indexes[5]));
        item.setTakenTime(cursor.getLong(indexes[6]));
        item.setAddedTime(cursor.getLong(indexes[7]));
        item.setWidth(cursor.getInt(indexes[8]));
        item.setHeight(cursor.getInt(indexes[9]));
        item.setOrientation(cursor.getInt(indexes[10]));
        item.fileSize = cursor.getLong(indexes[10]);
        item.setPath(cursor.getString(indexes[11]));
        item.setLatitude(cursor.getDouble(indexes[12]));
        item.setLongitude(cursor.getDouble(indexes[13]));
    }

    /**
     * Room asks for this list of type converters. Every column here maps to a primitive or a
     * String, so it is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
