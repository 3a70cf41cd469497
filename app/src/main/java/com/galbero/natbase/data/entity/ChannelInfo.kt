/*
 * Parcelable key for opening a live channel: its id, the chosen provider and the full provider
 * list.
 */
package com.galbero.natbase.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * What the player needs to open a live channel.
 */
data class ChannelInfo(val id: String, val provider: String, val providers: List<String>) : Parcelable {
    /**
     * Reads in writeToParcel's order. All three fields are non-null, so the !! checks hold for
     * parcels this class wrote.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.createStringArrayList()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(provider)
        parcel.writeStringList(providers)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChannelInfo> {
        override fun createFromParcel(parcel: Parcel): ChannelInfo = ChannelInfo(parcel)

        override fun newArray(size: Int): Array<ChannelInfo?> = arrayOfNulls(size)
    }
}
