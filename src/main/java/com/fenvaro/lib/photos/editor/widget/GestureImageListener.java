package com.fenvaro.lib.photos.editor.widget;

/** Listens to EditorGestureImageView. */
public interface GestureImageListener {
}
