/*
 * Carries a screen title and its list of blocks, and makes the pair Parcelable so it can be handed
 * between Android components.
 */
package com.galbero.natbase.data.entity

import android.os.Parcel
import android.os.Parcelable

data class Screen(
    val title: String = "",
    val blocks: List<Block> = emptyList()
) : Parcelable {
    /**
     * Reads title first, then blocks, matching the write order in writeToParcel; a null in either
     * value makes the !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createTypedArrayList(Block.CREATOR)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeTypedList(blocks)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Screen> {
        override fun createFromParcel(parcel: Parcel): Screen {
            return Screen(parcel)
        }

        override fun newArray(size: Int): Array<Screen?> {
            return arrayOfNulls(size)
        }
    }


}
