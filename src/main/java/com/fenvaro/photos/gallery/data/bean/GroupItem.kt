/*
 * Base for grouped gallery entries: it holds an optional cover item and three timestamps, and it
 * defines the parcel layout that subclasses extend. writeToParcel and the Parcel constructor must
 * mirror each other field for field.
 */
package com.fenvaro.photos.gallery.data.bean

import model.SortableItem
import android.os.Parcel
import android.os.Parcelable

/**
 * 基类item
 */
abstract class GroupItem : SortableItem, Parcelable, Cloneable {
    // 封面
    var cover: MediaItem? = null

    constructor() {}

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Shallow copy: the clone shares the same cover object.
        return super.clone()
    }

    constructor(other: MediaItem) {
        cover = other
    }

    constructor(other: GroupItem) {
        takenTime = other.takenTime
        addedTime = other.addedTime
        modifiedTime = other.modifiedTime
        cover = other.cover
    }

    /**
     * The taken and added times each follow a presence flag, which writeToParcel always writes as
     * 1. The cover follows a 0 or 1 flag and is read only when the flag is 1.
     */
    constructor(parcel: Parcel) {
        if (parcel.readInt() > 0) takenTime = parcel.readLong()
        if (parcel.readInt() > 0) addedTime = parcel.readLong()
        modifiedTime = parcel.readLong()
        if (parcel.readInt() > 0) cover = parcel.readParcelable(MediaItem::class.java.classLoader)
    }

    final override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
        parcel.writeLong(takenTime)
        parcel.writeInt(1)
        parcel.writeLong(addedTime)
        parcel.writeLong(modifiedTime)
        parcel.writeInt(if (cover == null) 0 else 1)
        if (cover != null) parcel.writeParcelable(cover, flags)
    }

}
