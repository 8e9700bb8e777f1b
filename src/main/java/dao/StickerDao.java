/*
 * Declares the reads and batch writes on the sticker catalogue: categories listed whole, stickers
 * listed whole or fetched by id, and both kinds inserted, updated or deleted as lists;
 * StickerDao_Impl runs each write in its own transaction.
 */
package dao;

import com.faceunity.fu_ui.database.dbBean.StickerBean;
import com.faceunity.fu_ui.database.dbBean.StickerCategory;

import java.util.List;

/**
 * The sticker catalogue's tables: categories and stickers.
 */
public interface StickerDao {
    List<StickerCategory> getAllCategories();

    void insertCategories(List<StickerCategory> categories);

    void updateCategories(List<StickerCategory> categories);

    void deleteCategories(List<StickerCategory> categories);

    List<StickerBean> getAllStickers();

    StickerBean getSticker(int stickerId);

    void insertStickers(List<StickerBean> stickers);

    void updateStickers(List<StickerBean> stickers);

    void deleteStickers(List<StickerBean> stickers);
}
