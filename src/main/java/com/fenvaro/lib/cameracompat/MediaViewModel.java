package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves and deletes the camera's media in MediaStore, one job at a time off the main thread;
 * listeners hear on the main thread.
 */
public class MediaViewModel extends ViewModel {
    private static final String TAG = "MediaViewModel";

    public interface OnSaveListener {
        /** The saved item, or null when saving failed. */
        void onSaved(Uri uri);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String saveDirectory;

    /** The folder (absolute path) that saveVideo moves recordings into. */
    public void setSaveDirectory(String dir) {
        saveDirectory = dir;
    }

    /**
     * Before Android 10: moves a finished recording into the save folder and adds it to MediaStore with
     * the given values (title, display name, dates, MIME type, resolution).
     */
    public void saveVideo(String path, int cameraId, ContentValues values, OnSaveListener listener, ContentResolver resolver) {
        executor.execute(() -> {
            File target = new File(saveDirectory, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            target.getParentFile().mkdirs();
            Uri uri = null;
            if (new File(path).renameTo(target)) {
                ContentValues row = new ContentValues(values);
                row.put(MediaStore.MediaColumns.DATA, target.getPath());
                row.put(MediaStore.MediaColumns.SIZE, target.length());
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            }
            deliver(listener, uri);
        });
    }

    /** Writes the bitmap as a photo under dir (MediaStore's relative path) named title. */
    public void savePhoto(Bitmap bitmap, String dir, String title, long dateTaken, Location location, int orientation,
                          OnSaveListener listener, ContentResolver resolver, String format) {
        savePhoto(bitmap, dir, title, dateTaken, location, orientation, listener, resolver, format, 95);
    }

    /** savePhoto in the format (png, webp, else JPEG) at the quality. */
    public void savePhoto(Bitmap bitmap, String dir, String title, long dateTaken, Location location, int orientation,
                          OnSaveListener listener, ContentResolver resolver, String format, int quality) {
        executor.execute(() -> {
            boolean png = "png".equalsIgnoreCase(format);
            boolean webp = "webp".equalsIgnoreCase(format);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + (png ? ".png" : webp ? ".webp" : ".jpg"));
            values.put(MediaStore.MediaColumns.MIME_TYPE, png ? "image/png" : webp ? "image/webp" : "image/jpeg");
            values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
            values.put(MediaStore.MediaColumns.ORIENTATION, orientation);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            if (location != null) {
                values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
                values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    bitmap.compress(png ? Bitmap.CompressFormat.PNG : webp ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG, quality, out);
                } catch (IOException e) {
                    Log.e(TAG, "savePhoto", e);
                    resolver.delete(uri, null, null);
                    uri = null;
                }
            }
            if (uri != null) {
                clearPending(uri, resolver);
            }
            deliver(listener, uri);
        });
    }

    /** Publishes an item written while pending (a finished recording). */
    public void finishPending(Uri uri, ContentResolver resolver, OnSaveListener listener) {
        executor.execute(() -> {
            clearPending(uri, resolver);
            deliver(listener, uri);
        });
    }

    public void delete(Uri uri, String where, String[] args, ContentResolver resolver) {
        executor.execute(() -> resolver.delete(uri, where, args));
    }

    private static void clearPending(Uri uri, ContentResolver resolver) {
        ContentValues done = new ContentValues();
        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, done, null, null);
    }

    private void deliver(OnSaveListener listener, Uri uri) {
        if (listener != null) {
            main.post(() -> listener.onSaved(uri));
        }
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
