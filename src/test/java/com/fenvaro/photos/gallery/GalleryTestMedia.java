package com.fenvaro.photos.gallery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenvaro.photos.gallery.simple.GalleryLoader;

import java.util.function.BooleanSupplier;

/** The gallery tests' media: rows inserted into MediaStore as the camera would, scanned into the media database. */
final class GalleryTestMedia {
    static final long DAY = 24L * 60 * 60 * 1000;

    private GalleryTestMedia() {
    }

    static void grantStorage(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    static Uri insert(Application app, boolean video, String name, long dateTaken, String folder, int bucketId) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.BUCKET_ID, bucketId);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.MediaColumns.WIDTH, 4);
        values.put(MediaStore.MediaColumns.HEIGHT, 3);
        if (video) {
            values.put(MediaStore.Video.Media.DURATION, 2000);
        }
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return app.getContentResolver().insert(collection, values);
    }

    /** Two photos of two days in DCIM/Camera and a video of the second day in Movies, scanned. */
    static void cameraRoll(Application app) throws Exception {
        grantStorage(app);
        insert(app, false, "beach.jpg", 10 * DAY, "DCIM/Camera/", 77);
        insert(app, false, "party.jpg", 20 * DAY, "DCIM/Camera/", 77);
        insert(app, true, "clip.mp4", 20 * DAY + 1000, "Movies/", 88);
        GalleryLoader.getInstance().loadMedia(app).get();
    }

    /** The number of MediaStore rows of a MIME type prefix ("image/", "video/"). */
    static int count(Application app, String mimePrefix) {
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.MIME_TYPE + " LIKE ?", new String[]{mimePrefix + "%"}, null)) {
            return cursor.getCount();
        }
    }

    /** Runs the main looper until the condition holds (work of the screens' background threads lands there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }
}
