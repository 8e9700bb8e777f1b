/*
 * Finds an item by display name among the rows the gallery loader stored in its database, so tests
 * can compare Uris and paths with the app's own records. The lookup reads images and then videos
 * through the media DAO, and returns the first item whose name matches.
 */
package com.fenvaro.photos.gallery;

import android.app.Application;

import beauty.camera.sticker.AppTestSupport;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.GalleryLoader;

import java.util.ArrayList;
import java.util.List;

/** The media database's items as the scan stored them. */
final class GalleryLoaderItems {
    /**
     * Static helpers only; the private constructor prevents instances.
     */
    private GalleryLoaderItems() {
    }

    static MediaItem byName(Application app, String name) throws Exception {
        // The DAO reads run inside AppTestSupport.query. The images come first, so if an image and
        // a video share a name, the image is returned.
        List<MediaItem> all = AppTestSupport.query(() -> {
            List<MediaItem> items = new ArrayList<>(GalleryLoader.getInstance().getDatabase(app).mediaDao().getImages());
            items.addAll(GalleryLoader.getInstance().getDatabase(app).mediaDao().getVideos());
            return items;
        });
        for (MediaItem item : all) {
            if (name.equals(item.getDisplayName())) {
                return item;
            }
        }
        // A missing name fails the test with an AssertionError that carries the name, instead of
        // returning null.
        throw new AssertionError(name);
    }
}
