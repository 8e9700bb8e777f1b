package com.faceunity.entity;

import java.util.List;

/** A makeup look: its name and icon resources and its parts (none for the "none" entry). */
public class Makeup {
    private final int nameId;
    private final int iconId;
    private final List<MakeupItem> items;

    public Makeup(int nameId, int iconId, List<MakeupItem> items) {
        this.nameId = nameId;
        this.iconId = iconId;
        this.items = items;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }

    public List<MakeupItem> getItems() {
        return items;
    }
}
