package com.fenvaro.lib.photos.editor.widget;

/** Told of EditorScrollView's scrolls (the photo editor's PhotoEditorScrollCallback). */
public interface OnScrollChangedListener {
}
