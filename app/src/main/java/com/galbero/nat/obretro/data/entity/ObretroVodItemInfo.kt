/*
 * Parcelable so it can be put in a Bundle. The Parcel constructor must read fields in the order
 * writeToParcel writes them: the id, the two flags as bytes, then the two nullable orders.
 */
package com.galbero.nat.obretro.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * What the player needs to open a catalogue video: the video, whether it is a serial or the
 * trailer is wanted, and for a serial the season and episode order numbers.
 */
data class ObretroVodItemInfo(
    val id: String,
    val isSerial: Boolean = false,
    val isTrailer: Boolean = false,
    val seasonOrder: Int? = null,
    val episodeOrder: Int? = null
) : Parcelable {

    val seasonNumber: Int?
        get() = seasonOrder

    val episodeNumber: Int?
        get() = episodeOrder

    /**
     * readString()!! holds for parcels written by writeToParcel, since id is non-null. A null
     * order comes back from readValue as null, and as? Int keeps it null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeByte(if (isSerial) 1 else 0)
        parcel.writeByte(if (isTrailer) 1 else 0)
        parcel.writeValue(seasonOrder)
        parcel.writeValue(episodeOrder)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so that the companion instance is stored in the static CREATOR field Android
     * looks up.
     */
    companion object CREATOR : Parcelable.Creator<ObretroVodItemInfo> {
        override fun createFromParcel(parcel: Parcel): ObretroVodItemInfo = ObretroVodItemInfo(parcel)

        override fun newArray(size: Int): Array<ObretroVodItemInfo?> = arrayOfNulls(size)
    }
}
