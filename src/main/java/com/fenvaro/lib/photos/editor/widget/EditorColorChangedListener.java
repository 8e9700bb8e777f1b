package com.fenvaro.lib.photos.editor.widget;

/** Listener of EditorColorWheelView; the hue bar passes its hue to ColorWheelOwner's host picker. */
public interface EditorColorChangedListener {
}
