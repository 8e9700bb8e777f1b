/*
 * Adds timeline display state to a GroupItem: a group type, a display mode and expanded and
 * selected flags. clone yields a copy with the display mode set to 2. writeToParcel appends these
 * four values after the parent's data.
 */
package com.fenvaro.photos.gallery.data.bean

import model.TimeLineGroupItemCreator

import android.os.Parcel
import android.os.Parcelable

class TimeLineGroupItem : GroupItem {
    // general fields
    var groupType = 0
    var displayMode = 0
    private var expanded = false
    private var selected = false

    constructor(item: GroupItem) : super(item) {}
    constructor(p: Parcel) : super(p) {}
    constructor(item: MediaItem) : super(item) {}

    fun getExpanded(): Boolean {
        return expanded
    }

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
    }

    fun getSelected(): Boolean {
        return selected
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    /**
     * The copy constructor copies only GroupItem data. The clone therefore has groupType 0,
     * expanded and selected false, and displayMode 2.
     */
    public override fun clone(): Any {
        val copy = TimeLineGroupItem(this)
        copy.displayMode = 2
        return copy
    }

    /**
     * Appends displayMode, groupType, expanded and selected in that order, with the flags as 1 or
     * 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(displayMode)
        dest.writeInt(groupType)
        dest.writeInt(if (expanded) 1 else 0)
        dest.writeInt(if (selected) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeLineGroupItem> = TimeLineGroupItemCreator()
    }
}
