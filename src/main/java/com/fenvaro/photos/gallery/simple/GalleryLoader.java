/*
 * Runs the media scan on a single background thread. loadMedia checks the read permission; scan
 * then queries MediaStore's image and video collections, reads each row into an ImageItem or
 * VideoItem, and swaps the database's rows for them in one transaction. Column positions are
 * looked up once per cursor and kept in static fields of the item classes, so findImageColumns and
 * findVideoColumns must run before any row is read. getDatabase lazily opens the shared Room
 * database that scan writes to.
 */
package com.fenvaro.photos.gallery.simple;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.room.Room;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import database.MediaDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The media scan: reads the device's photos and videos from MediaStore and keeps them in the media database
 * (AppMediaDatabase), whose lists the gallery screens show. Each field is filled from the column that the
 * beans' toContentValues writes it back to (an item's title in mimeType, its MIME type in location, its size in
 * orientation and fileSize, an image's orientation in orientation2).
 */
public final class GalleryLoader {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object to threads
     * that skip the lock.
     */
    private static volatile GalleryLoader instance;

    /** One scan at a time, in the order they were asked for. */
    private static final ExecutorService SCANS = Executors.newSingleThreadExecutor();

    private GalleryLoader() {
    }

    /**
     * The first test avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each creating one.
     */
    public static GalleryLoader getInstance() {
        if (instance == null) {
            synchronized (GalleryLoader.class) {
                if (instance == null) {
                    instance = new GalleryLoader();
                }
            }
        }
        return instance;
    }

    /** The media database (file "gallery_media.db"), opened on first use with its migrations. */
    public AppMediaDatabase getDatabase(Context context) {
        // Locks on the database class itself, so the builder runs once however many threads call
        // first, and any other code that locks on the same class shares this lock.
        synchronized (AppMediaDatabase.class) {
            if (AppMediaDatabase.instance == null) {
                // The application context is used so the database, which outlives any screen,
                // doesn't hold an activity.
                AppMediaDatabase.instance = Room.databaseBuilder(context.getApplicationContext(), AppMediaDatabase.class,
                                "gallery_media.db")
                        .addMigrations(AppMediaDatabase.MIGRATION_1_2, AppMediaDatabase.MIGRATION_2_3,
                                AppMediaDatabase.MIGRATION_3_4, AppMediaDatabase.MIGRATION_4_5, AppMediaDatabase.MIGRATION_5_6)
                        .build();
            }
            return AppMediaDatabase.instance;
        }
    }

    /**
     * Scans in the background when the app may read the device's photos and videos, and returns the scan;
     * returns null, scanning nothing, without that permission.
     */
    public Future<?> loadMedia(Application application) {
        // Checked before submitting, so without permission no task is queued and callers must
        // handle a null result rather than a Future.
        if (!canReadMedia(application)) {
            return null;
        }
        // Scans queue on the single thread, so a second call while one runs waits for it and then
        // rescans; the Future completes when scan returns.
        return SCANS.submit(() -> scan(application));
    }

    private static boolean canReadMedia(Context context) {
        // From API 33 both media permissions are needed; earlier, the one storage permission. For
        // example, on API 34 with images granted but videos denied the result is false and nothing
        // is scanned.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Replaces the database's images and videos with MediaStore's; when MediaStore can't be read, keeps them. */
    private void scan(Context context) {
        ContentResolver resolver = context.getContentResolver();
        List<ImageItem> images = new ArrayList<>();
        List<VideoItem> videos = new ArrayList<>();
        // Each collection is asked for its own kind by MIME type too, for providers that keep all files in one
        // table and answer every collection from it (Robolectric's MediaStore).
        try (Cursor imageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.PROJECTION,
                MediaStore.MediaColumns.MIME_TYPE + " LIKE ?", new String[]{"image/%"}, null);
             Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoItem.projection,
                     MediaStore.MediaColumns.MIME_TYPE + " LIKE ?", new String[]{"video/%"}, null)) {
            // A null cursor on either side ends the scan before the database is touched, so one
            // kind is never cleared while the other is kept; try-with-resources still closes
            // whichever cursor opened.
            if (imageCursor == null || videoCursor == null) {
                return;
            }
            // Indices are taken from this cursor before its first row is read, since readImage
            // reads them from ImageItem's static fields.
            findImageColumns(imageCursor);
            while (imageCursor.moveToNext()) {
                images.add(readImage(imageCursor));
            }
            findVideoColumns(videoCursor);
            while (videoCursor.moveToNext()) {
                videos.add(readVideo(videoCursor));
            }
        }
        // Both lists are fully built and the cursors closed before the database is opened.
        AppMediaDatabase database = getDatabase(context);
        MediaDao dao = database.mediaDao();
        // Deletes and inserts for both kinds run in one transaction, so if any step throws it
        // rolls back and the previous images and videos stay as they were.
        database.runInTransaction(() -> {
            dao.deleteImages();
            dao.insertImages(images);
            dao.deleteVideos();
            dao.insertVideos(videos);
        });
    }

    /**
     * Stores each column's position in ImageItem's static fields; getColumnIndex gives -1 for a
     * column the cursor lacks. The state is shared and valid only for the cursor it came from; the
     * single scan thread keeps this loader's scans from overwriting it mid-read.
     */
    private static void findImageColumns(Cursor cursor) {
        ImageItem.COLUMN_INDEX_ID = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        ImageItem.COLUMN_INDEX_TITLE = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
        ImageItem.COLUMN_INDEX_DISPLAY_NAME = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        ImageItem.COLUMN_INDEX_MIME_TYPE = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
        ImageItem.COLUMN_INDEX_BUCKET_ID = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        ImageItem.COLUMN_INDEX_BUCKET_DISPLAY_NAME = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        ImageItem.COLUMN_INDEX_DATE_TAKEN = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
        ImageItem.COLUMN_INDEX_DATE_ADDED = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        ImageItem.COLUMN_INDEX_DATE_MODIFIED = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
        ImageItem.COLUMN_INDEX_WIDTH = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
        ImageItem.COLUMN_INDEX_HEIGHT = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
        ImageItem.COLUMN_INDEX_ORIENTATION = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        ImageItem.COLUMN_INDEX_SIZE = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        ImageItem.COLUMN_INDEX_DATA = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // Looked up by plain name, so on cursors without these columns the indices are -1 and
        // readImage skips the location.
        ImageItem.COLUMN_INDEX_LATITUDE = cursor.getColumnIndex("latitude");
        ImageItem.COLUMN_INDEX_LONGITUDE = cursor.getColumnIndex("longitude");
    }

    private static ImageItem readImage(Cursor cursor) {
        // Each row becomes a new item keyed by its MediaStore _ID.
        ImageItem item = new ImageItem(cursor.getInt(ImageItem.COLUMN_INDEX_ID));
        item.setMimeType(cursor.getString(ImageItem.COLUMN_INDEX_TITLE));
        item.setDisplayName(cursor.getString(ImageItem.COLUMN_INDEX_DISPLAY_NAME));
        item.setLocation(cursor.getString(ImageItem.COLUMN_INDEX_MIME_TYPE));
        item.setBucketId(cursor.getInt(ImageItem.COLUMN_INDEX_BUCKET_ID));
        item.setBucketName(cursor.getString(ImageItem.COLUMN_INDEX_BUCKET_DISPLAY_NAME));
        item.setTakenTime(cursor.getLong(ImageItem.COLUMN_INDEX_DATE_TAKEN));
        item.setAddedTime(cursor.getLong(ImageItem.COLUMN_INDEX_DATE_ADDED));
        item.modifiedTime = cursor.getLong(ImageItem.COLUMN_INDEX_DATE_MODIFIED);
        item.setWidth(cursor.getInt(ImageItem.COLUMN_INDEX_WIDTH));
        item.setHeight(cursor.getInt(ImageItem.COLUMN_INDEX_HEIGHT));
        item.setOrientation2(cursor.getInt(ImageItem.COLUMN_INDEX_ORIENTATION));
        item.setOrientation(cursor.getInt(ImageItem.COLUMN_INDEX_SIZE));
        item.fileSize = cursor.getLong(ImageItem.COLUMN_INDEX_SIZE);
        item.setPath(cursor.getString(ImageItem.COLUMN_INDEX_DATA));
        // Below Android 10 the projection has the location instead of date_expires.
        if (ImageItem.COLUMN_INDEX_LATITUDE >= 0) {
            item.setLatitude(cursor.getDouble(ImageItem.COLUMN_INDEX_LATITUDE));
            item.setLongitude(cursor.getDouble(ImageItem.COLUMN_INDEX_LONGITUDE));
        }
        return item;
    }

    /**
     * The same lookup as for images, into VideoItem's static index fields, plus the resolution and
     * duration columns that only videos read.
     */
    private static void findVideoColumns(Cursor cursor) {
        VideoItem.idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        VideoItem.titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        VideoItem.displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
        VideoItem.mimeTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
        VideoItem.bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
        VideoItem.bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        VideoItem.dateTakenIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
        VideoItem.dateAddedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
        VideoItem.dateModifiedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
        VideoItem.widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
        VideoItem.heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
        VideoItem.resolutionIndex = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
        VideoItem.durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        VideoItem.sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        VideoItem.dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        VideoItem.latitudeIndex = cursor.getColumnIndex("latitude");
        VideoItem.longitudeIndex = cursor.getColumnIndex("longitude");
    }

    private static VideoItem readVideo(Cursor cursor) {
        // Taken and added dates go straight into the fields and the modified date through its
        // setter, the reverse of readImage's handling.
        VideoItem item = new VideoItem(cursor.getInt(VideoItem.idIndex));
        item.setMimeType(cursor.getString(VideoItem.titleIndex));
        item.setDisplayName(cursor.getString(VideoItem.displayNameIndex));
        item.setLocation(cursor.getString(VideoItem.mimeTypeIndex));
        item.setBucketId(cursor.getInt(VideoItem.bucketIdIndex));
        item.setBucketName(cursor.getString(VideoItem.bucketDisplayNameIndex));
        item.dateTaken = cursor.getLong(VideoItem.dateTakenIndex);
        item.dateAdded = cursor.getLong(VideoItem.dateAddedIndex);
        item.setDateModified(cursor.getLong(VideoItem.dateModifiedIndex));
        item.setWidth(cursor.getInt(VideoItem.widthIndex));
        item.setHeight(cursor.getInt(VideoItem.heightIndex));
        item.setResolution(cursor.getString(VideoItem.resolutionIndex));
        item.setDuration(cursor.getLong(VideoItem.durationIndex));
        item.setOrientation(cursor.getInt(VideoItem.sizeIndex));
        item.fileSize = cursor.getLong(VideoItem.sizeIndex);
        item.setPath(cursor.getString(VideoItem.dataIndex));
        // A -1 index means the cursor has no location columns; latitude and longitude are then
        // left unset.
        if (VideoItem.latitudeIndex >= 0) {
            item.setLatitude(cursor.getDouble(VideoItem.latitudeIndex));
            item.setLongitude(cursor.getDouble(VideoItem.longitudeIndex));
        }
        return item;
    }
}
