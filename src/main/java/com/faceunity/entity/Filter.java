package com.faceunity.entity;

/** A colour filter of the face-effects renderer: its renderer name, label and icon. */
public class Filter {
    private final String name;
    private final int labelId;
    private final int iconId;

    public Filter(String name, int labelId, int iconId) {
        this.name = name;
        this.labelId = labelId;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getLabelId() {
        return labelId;
    }

    public int getIconId() {
        return iconId;
    }
}
