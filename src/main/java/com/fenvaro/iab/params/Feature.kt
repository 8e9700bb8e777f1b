/*
 * Carries a feature's title and icon resource id through a Parcel, for example as an Intent extra
 * read by the purchases screen.
 */
package com.fenvaro.iab.params

import android.os.Parcel
import android.os.Parcelable

data class Feature(val title: String, val iconResId: Int): Parcelable {
    /**
     * Values are written title first, then icon id. createFromParcel reads them in the same order,
     * so the two must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeInt(iconResId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Feature> = object : Parcelable.Creator<Feature> {
            override fun createFromParcel(source: Parcel) = Feature(source.readString()!!, source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<Feature>(size)
        }
    }
}
