/*
 * Tests the scan that copies MediaStore images and videos into the app's Room database. Rows go in
 * through the content resolver, loadMedia(app).get() blocks until the scan ends, and the DAO lists
 * are compared with the rows MediaStore stored, through each item's toContentValues. Further tests
 * cover rows deleted between scans, the lack of read-media permissions, and opening a version-1
 * database. tearDown resets the singletons, so each test starts with a fresh loader and database.
 */
package com.fenvaro.photos.gallery.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.sqlite.db.SupportSQLiteDatabase;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this runs after the previous test's reset and
     * gets a fresh loader.
     */
    private final GalleryLoader loader = GalleryLoader.getInstance();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    private void grantStorage() {
        // Both read-media permissions are needed; the test without them gets no scan at all.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** Inserts a MediaStore row, as the camera or another app would, and returns it as MediaStore keeps it. */
    private ContentValues insert(Uri collection, String name, String mimeType, long dateTaken, ContentValues values) {
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        values.put(MediaStore.MediaColumns.BUCKET_ID, 77);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.MediaColumns.WIDTH, 4);
        values.put(MediaStore.MediaColumns.HEIGHT, 3);
        // Each row gets its own size from its date taken; for beach.jpg at 1000 this is 1100,
        // which the first test checks.
        values.put(MediaStore.MediaColumns.SIZE, 100 + dateTaken);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 10);
        Uri uri = app.getContentResolver().insert(collection, values);
        // Reading the row back yields the columns MediaStore fills itself, such as _id and _data,
        // for the later comparisons.
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            row.moveToFirst();
            ContentValues stored = new ContentValues();
            for (int i = 0; i < row.getColumnCount(); i++) {
                // Every column is kept as a string, so assertHolds compares string forms and is
                // unaffected by column types.
                stored.put(row.getColumnName(i), row.getString(i));
            }
            return stored;
        }
    }

    private ContentValues insertImage(String name, long dateTaken) {
        ContentValues values = new ContentValues();
        // A non-zero orientation, so the scan has a real value to copy.
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        return insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg", dateTaken, values);
    }

    private ContentValues insertVideo(String name, long dateTaken) {
        ContentValues values = new ContentValues();
        // The duration 1500 is checked against getDuration after the scan.
        values.put(MediaStore.Video.Media.DURATION, 1500);
        values.put(MediaStore.Video.Media.RESOLUTION, "4x3");
        return insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, "video/mp4", dateTaken, values);
    }

    private List<ImageItem> images() throws Exception {
        return AppTestSupport.query(() -> loader.getDatabase(app).mediaDao().getImages());
    }

    private List<VideoItem> videos() throws Exception {
        return AppTestSupport.query(() -> loader.getDatabase(app).mediaDao().getVideos());
    }

    /** The item, written back as MediaStore columns by its own toContentValues, holds the row's values. */
    private static void assertHolds(ContentValues row, MediaItem item, String... columns) {
        // Writing the item back as ContentValues lets its columns be compared under MediaStore's
        // own names; the path is compared with _data separately.
        ContentValues values = item.toContentValues();
        assertEquals(row.getAsString("_data"), item.getPath());
        for (String column : columns) {
            // The column name is the failure message, so a mismatch says which column differs.
            assertEquals(column, row.getAsString(column), values.getAsString(column));
        }
    }

    @Test
    public void scanFillsTheDatabaseWithTheDevicesMedia() throws Exception {
        grantStorage();
        ContentValues older = insertImage("beach.jpg", 1000);
        ContentValues newer = insertImage("dog.jpg", 2000);
        ContentValues video = insertVideo("party.mp4", 1500);
        loader.loadMedia(app).get();

        List<ImageItem> images = images();
        // The images come newest first by date taken: dog.jpg (2000) at index 0, beach.jpg (1000)
        // at index 1.
        assertEquals(2, images.size());
        assertHolds(newer, images.get(0), "_id", "title", "_display_name", "mime_type", "bucket_id", "bucket_display_name",
                "datetaken", "date_added", "date_modified", "width", "height", "orientation", "_size");
        assertHolds(older, images.get(1), "_id", "_display_name", "datetaken");
        // The size set at insert time is 100 + 1000 = 1100.
        assertEquals(1100, images.get(1).fileSize);
        // Only one video was inserted, so index 0 is party.mp4.
        VideoItem scanned = videos().get(0);
        assertHolds(video, scanned, "_id", "title", "_display_name", "mime_type", "bucket_id", "datetaken", "date_added",
                "date_modified", "width", "height", "resolution", "duration", "_size");
        assertEquals(1500, scanned.getDuration());
    }

    @Test
    public void mediaDeletedSinceTheLastScanDropsOut() throws Exception {
        grantStorage();
        insertImage("beach.jpg", 1000);
        ContentValues kept = insertImage("dog.jpg", 2000);
        insertVideo("party.mp4", 1500);
        loader.loadMedia(app).get();

        // Another app deletes the photo.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images().get(1).getMediaId());
        // The delete goes straight to MediaStore, not through the loader; index 1 is the older
        // beach.jpg.
        assertEquals(1, app.getContentResolver().delete(gone, null, null));
        // The second scan must notice the missing row and remove it from the database.
        loader.loadMedia(app).get();

        List<ImageItem> images = images();
        assertEquals(1, images.size());
        assertEquals(kept.getAsString("_display_name"), images.get(0).getDisplayName());
        // The video was left alone by the deletion, so it survives the rescan.
        assertEquals(1, videos().size());
    }

    @Test
    public void withoutStoragePermissionNothingIsScanned() throws Exception {
        // Without granted permissions the row exists in MediaStore but must not reach the
        // database.
        insertImage("beach.jpg", 1000);

        // Without permission loadMedia returns null rather than a future.
        assertNull(loader.loadMedia(app));
        assertTrue(images().isEmpty());
    }

    @Test
    public void versionOneDatabaseMigratesToTheCurrentSchema() throws Exception {
        AppMediaDatabase database = loader.getDatabase(app);
        // Drops these five tables and sets the file's user version to 1, so the next open goes
        // through the migration from version 1.
        AppTestSupport.query(() -> {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            for (String table : List.of("FeaturedImageItem", "FeaturedVideoItem", "CacheImageItem", "CacheVideoItem", "TopAlbum")) {
                db.execSQL("DROP TABLE " + table);
            }
            db.setVersion(1);
            return null;
        });
        // Closing and clearing the static instance makes the next getDatabase open the file again
        // instead of reusing the open connection.
        database.close();
        AppMediaDatabase.instance = null;
        grantStorage();
        insertImage("beach.jpg", 1000);

        // This scan reopens the database, which runs the migration, and then fills it.
        loader.loadMedia(app).get();

        assertEquals(1, images().size());
        // TopAlbum exists again only if the migration created it.
        try (Cursor tables = loader.getDatabase(app).query("SELECT name FROM sqlite_master WHERE name = 'TopAlbum'", null)) {
            assertEquals(1, tables.getCount());
        }
    }
}
