package com.fenvaro.lib.photos.editor.widget;

/** Told the size of the point chosen on a PointSeekBar when the finger lifts. */
public interface OnPointSelectedListener {
    void onPointSelected(int size);
}
