package com.fenvaro.lib.photos.editor.view;

import color.CustomColorItem;

/** Takes the colour being picked in the colour picker. */
public interface ColorPickerController {
    void onPickTempColor(int color, CustomColorItem item);
}
