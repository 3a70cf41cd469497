/*
 * Carries an item id, an optional season number and an optional episode id between Android
 * components as a Parcelable, written and read field by field.
 */
package vod

import android.os.Parcel
import android.os.Parcelable

data class VodItemInfo(val id: String, val seasonNumber: Int?, val episodeId: String?) : Parcelable {

    /**
     * readValue restores the boxed season number, so null survives the round trip, and the read
     * order must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeValue(seasonNumber)
        parcel.writeString(episodeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VodItemInfo> {
        override fun createFromParcel(parcel: Parcel): VodItemInfo {
            return VodItemInfo(parcel)
        }

        override fun newArray(size: Int): Array<VodItemInfo?> {
            return arrayOfNulls(size)
        }
    }

}
