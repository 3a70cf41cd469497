/*
 * A screen block stored as a Room row and passed between Android components as a Parcelable. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together.
 */
package com.galbero.natbase.data.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One block of a screen. type says what the home screen does with it; dataParameters carry its
 * settings (live_id, limit, link, phone, category_id...). A block of a type this version does
 * not know comes with supported false.
 */
@Entity(tableName = "block")
data class Block(
    @PrimaryKey
    val id: String,
    val title: String?,
    val type: String,
    val image: String?,
    val playImage: String?,
    val loadable: Boolean,
    val supported: Boolean,
    val dataParameters: List<DataParameter>?
) : Parcelable {

    /**
     * id and type are non-null, so the !! checks hold for parcels written by writeToParcel. Each
     * boolean travels as one byte, and any nonzero byte reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.createTypedArrayList(DataParameter.CREATOR)
    )

    /**
     * The value of the first parameter with this name, or null.
     */
    fun getDataParameter(name: String): String? = dataParameters?.firstOrNull { it.name == name }?.value

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(image)
        parcel.writeString(playImage)
        parcel.writeByte(if (loadable) 1 else 0)
        parcel.writeByte(if (supported) 1 else 0)
        // A null list is written as a marker, which createTypedArrayList reads back as null, so a
        // null dataParameters survives the round trip.
        parcel.writeTypedList(dataParameters)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the framework finds the static CREATOR field that every Parcelable must
     * have.
     */
    companion object CREATOR : Parcelable.Creator<Block> {
        override fun createFromParcel(parcel: Parcel): Block = Block(parcel)

        override fun newArray(size: Int): Array<Block?> = arrayOfNulls(size)
    }
}
