package com.fenvaro.lib.photos.editor.view;

import com.fenvaro.lib.photos.editor.widget.OnEditorColorChangedListener;

/** The colour picker's listener: the picked colour goes to owner's controller. */
public class ColorChangeCallback implements OnEditorColorChangedListener {
    public final ColorWheelOwner owner;

    public ColorChangeCallback(ColorWheelOwner owner) {
        this.owner = owner;
    }
}
