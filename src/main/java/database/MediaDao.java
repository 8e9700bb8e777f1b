package database;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.List;

/**
 * The media database's queries on its ImageItem and VideoItem tables (the device's photos and videos as
 * the last scan found them), implemented by MediaDao_Impl.
 */
public interface MediaDao {
    /** Newest first (by date taken). */
    List<ImageItem> getImages();

    /** Newest first (by date taken). */
    List<VideoItem> getVideos();

    /** Inserts the images, or replaces the rows of the same ids. */
    void insertImages(List<ImageItem> images);

    /** Inserts the videos, or replaces the rows of the same ids. */
    void insertVideos(List<VideoItem> videos);

    void deleteImages();

    void deleteVideos();
}
