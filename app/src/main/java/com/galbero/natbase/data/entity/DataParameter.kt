/*
 * A block's name/value pair, parcelled as two strings in name-then-value order, so Block can write
 * its list with writeTypedList.
 */
package com.galbero.natbase.data.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A named value of a block, sent as a query parameter (see getParamsMap).
 */
data class DataParameter(val name: String, val value: String) : Parcelable {
    /**
     * Both fields are non-null, so !! only fails on a parcel not written by writeToParcel.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DataParameter> {
        override fun createFromParcel(parcel: Parcel): DataParameter = DataParameter(parcel)

        override fun newArray(size: Int): Array<DataParameter?> = arrayOfNulls(size)
    }
}
