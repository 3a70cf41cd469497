/*
 * Pairs a type string ("channel", "vod" or "obretro_vod") with a Parcelable info object, so either
 * can be sent to the player. The CREATOR factory methods build each kind. Writing puts down the
 * type, then the info's class name, then the info. Reading takes them back in that order, loading
 * the class by name to get the class loader for readParcelable.
 */
package com.galbero.natbase.ui.activity.player

import android.os.Parcel
import android.os.Parcelable
import com.galbero.nat.obretro.data.entity.ObretroVodItemInfo
import com.galbero.natbase.data.entity.ChannelInfo
import vod.VodItemInfo

class PlayerItem(type: String, info: Parcelable) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PlayerItem> {
        override fun createFromParcel(parcel: Parcel): PlayerItem = PlayerItem(parcel)

        override fun newArray(size: Int): Array<PlayerItem?> = arrayOfNulls(size)

        fun createChannel(id: String, provider: String, providers: List<String>): PlayerItem =
            PlayerItem("channel", ChannelInfo(id, provider, providers))

        fun forVod(info: VodItemInfo) = PlayerItem("vod", info)

        fun forObretro(info: ObretroVodItemInfo) = PlayerItem("obretro_vod", info)
    }

    val info = info

    val type = type

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        try {
            val infoClass = Class.forName(parcel.readString()!!)
            parcel.readParcelable<Parcelable>(infoClass.classLoader)!!
        } catch (error: ClassNotFoundException) {
            throw RuntimeException(error)
        }
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order must match the Parcel constructor: type, class name, info.
        parcel.writeString(type)
        parcel.writeString(info::class.java.canonicalName)
        parcel.writeParcelable(info, flags)
    }

}
