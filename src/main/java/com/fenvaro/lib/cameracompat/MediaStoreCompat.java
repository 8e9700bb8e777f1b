package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/** New media rows in MediaStore, pending until their file is written. */
public final class MediaStoreCompat {
    /** From Android 10 files are written through MediaStore rows rather than by path. */
    public static final boolean USE_MEDIA_STORE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    private MediaStoreCompat() {
    }

    /** A pending MP4 row under relativeDir for a recording that is about to start. */
    public static Uri insertVideo(ContentResolver resolver, String relativeDir, VideoSize size, Location location) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "VID_" + now + ".mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DATE_TAKEN, now);
        values.put(MediaStore.MediaColumns.WIDTH, size.width);
        values.put(MediaStore.MediaColumns.HEIGHT, size.height);
        if (location != null) {
            values.put(MediaStore.Video.VideoColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.VideoColumns.LONGITUDE, location.getLongitude());
        }
        if (USE_MEDIA_STORE) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
