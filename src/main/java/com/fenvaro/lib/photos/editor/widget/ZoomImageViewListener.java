package com.fenvaro.lib.photos.editor.widget;

/** Listens to ZoomImageView. */
public interface ZoomImageViewListener {
}
