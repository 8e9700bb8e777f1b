package stickerlist;

import model.StickerGroup;

/** Opens a sticker group that the user tapped. */
public interface OnStickerGroupClickListener {
    void openStickerGroup(StickerGroup group);
}
