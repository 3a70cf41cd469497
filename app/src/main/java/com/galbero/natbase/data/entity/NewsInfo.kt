/*
 * Parcelable that carries only a news item's id to the player.
 */
package com.galbero.natbase.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * What the player needs to open a news video.
 */
data class NewsInfo(val newsId: String) : Parcelable {
    /**
     * newsId is never null when written, so !! holds for parcels made by writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(newsId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NewsInfo> {
        override fun createFromParcel(parcel: Parcel): NewsInfo = NewsInfo(parcel)

        override fun newArray(size: Int): Array<NewsInfo?> = arrayOfNulls(size)
    }
}
