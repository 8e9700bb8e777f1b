package com.fenvaro.lib.photos.editor.view;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.EditorColorChangedListener;

/** Joins the colour tool: the hue bar sets host's colorPicker hue; the picker's colour goes to controller. */
public class ColorWheelOwner implements EditorColorChangedListener {
    public final ColorPickerController controller;
    public final PhotoEditorActivity host;

    public ColorWheelOwner(ColorPickerController controller, PhotoEditorActivity host) {
        this.controller = controller;
        this.host = host;
    }
}
