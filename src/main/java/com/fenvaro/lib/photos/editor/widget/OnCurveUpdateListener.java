package com.fenvaro.lib.photos.editor.widget;

/** Told of EditorCurvesView's curve updates. */
public interface OnCurveUpdateListener {
}
