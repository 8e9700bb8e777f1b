package com.fenvaro.lib.photos.editor.widget;

/** Listener of EditorColorPickerView; the picker hands its colour on through ColorChangeCallback's owner. */
public interface OnEditorColorChangedListener {
}
