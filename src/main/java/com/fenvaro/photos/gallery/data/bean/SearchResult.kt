/*
 * Holds one grouped search hit: year and month, a count, address parts, title, search text, label
 * and the matching MediaItems. Results order by count, largest first. Only the string and count
 * fields travel through a Parcel.
 */
package com.fenvaro.photos.gallery.data.bean

import model.SearchResultCreator

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * The only constructor reads from a Parcel, so every instance is built that way.
 */
class SearchResult(p: Parcel) : Comparable<Any>, Parcelable {
    var mYear: String? = null
    var mMonth: String? = null
    var mCount = 0
    val mList: MutableList<MediaItem> = ArrayList<MediaItem>()
    var mAddress: String? = null
    var mAdmin: String? = null
    var mLocality: String? = null
    var mThoroughfare: String? = null
    var mCountryName: String? = null
    var mTitle: String? = null
    var mSearchText: String?
    var mLabel: String? = null

    /**
     * Reads in the same order writeToParcel writes. mList is neither written nor read, so a result
     * rebuilt from a Parcel starts with an empty list.
     */
    init {
        mYear = p.readString()
        mMonth = p.readString()
        mCount = p.readInt()
        mAddress = p.readString()
        mAdmin = p.readString()
        mLocality = p.readString()
        mThoroughfare = p.readString()
        mCountryName = p.readString()
        mTitle = p.readString()
        mSearchText = p.readString()
        mLabel = p.readString()
    }

    /**
     * Compares every field, including the media list element by element. This matches hashCode, so
     * equal results hash alike.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is SearchResult) return false
        val that = o
        return if (mYear != that.mYear) false else if (mMonth != that.mMonth) false else if (mCount != that.mCount) false else if (mList != that.mList) false else if (mAddress != that.mAddress) false else if (mAdmin != that.mAdmin) false else if (mLocality != that.mLocality) false else if (mThoroughfare != that.mThoroughfare) false else if (mCountryName != that.mCountryName) false else if (mTitle != that.mTitle) false else if (mSearchText != that.mSearchText) false else if (mLabel != that.mLabel) false else true
    }

    /**
     * Folds each field into the result by multiplying by 31 and adding, with 0 for a null string.
     */
    override fun hashCode(): Int {
        var result = if (mYear != null) mYear.hashCode() else 0
        result = 31 * result + if (mMonth != null) mMonth.hashCode() else 0
        result = 31 * result + mCount
        result = 31 * result + mList.hashCode()
        result = 31 * result + if (mAddress != null) mAddress.hashCode() else 0
        result = 31 * result + if (mAdmin != null) mAdmin.hashCode() else 0
        result = 31 * result + if (mLocality != null) mLocality.hashCode() else 0
        result = 31 * result + if (mThoroughfare != null) mThoroughfare.hashCode() else 0
        result = 31 * result + if (mCountryName != null) mCountryName.hashCode() else 0
        result = 31 * result + if (mTitle != null) mTitle.hashCode() else 0
        result = 31 * result + if (mSearchText != null) mSearchText.hashCode() else 0
        return 31 * result + if (mLabel != null) mLabel.hashCode() else 0
    }

    override fun toString(): String {
        return "SearchResult(mYear=" + mYear + ", mMonth=" + mMonth + ", mCount=" + mCount + ", mList=" + mList + ", mAddress=" + mAddress + ", mAdmin=" + mAdmin + ", mLocality=" + mLocality + ", mThoroughfare=" + mThoroughfare + ", mCountryName=" + mCountryName + ", mTitle=" + mTitle + ", mSearchText=" + mSearchText + ", mLabel=" + mLabel + ')'
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mYear)
        dest.writeString(mMonth)
        dest.writeInt(mCount)
        dest.writeString(mAddress)
        dest.writeString(mAdmin)
        dest.writeString(mLocality)
        dest.writeString(mThoroughfare)
        dest.writeString(mCountryName)
        dest.writeString(mTitle)
        dest.writeString(mSearchText)
        dest.writeString(mLabel)
    }

    /**
     * Compares the other's count to this one's, which gives descending order. With counts 5 and 3,
     * the 5 gets 3.compareTo(5) = -1 and sorts first. An argument that is not a SearchResult
     * throws ClassCastException from the cast.
     */
    override fun compareTo(other: Any): Int {
        val result = other as SearchResult
        return result.mCount.compareTo(mCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchResult> = SearchResultCreator()
    }
}
